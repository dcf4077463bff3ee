package app.analyze.listener

import app.util2.showCenterToast
import app.audio.AudioPlayer2
import com.blankj.utilcode.util.ToastUtils

/**
 * Shows a toast when playback fails.
 */
internal class PlayErrorListener : AudioPlayer2.ErrorListener {
    /**
     * Only a centred toast is shown; no player or view state is reset.
     */
    override fun onError() {
        ToastUtils().showCenterToast("播放失败!")
    }
}
