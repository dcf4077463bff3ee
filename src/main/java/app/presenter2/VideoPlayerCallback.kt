/*
 * Adapts player controller clicks to the host activity: only back acts, forwarding to
 * onBackPressed, while share, more and completion are ignored.
 */
package app.presenter2

import com.telriro.teacher.base.BaseVideoPlayActivity
import com.xiao.nicevideoplayer.TxVideoPlayerController

// 播放器事件回调适配器
class VideoPlayerCallback(val activity: BaseVideoPlayActivity) : TxVideoPlayerController.ClickListener {
    override fun onShareClick() { /* no-op */
    }

    override fun onMoreClick() { /* no-op */
    }

    override fun onBackClick() {
        activity.onBackPressed()
    }

    override fun onCompleted() { /* no-op */
    }
}
