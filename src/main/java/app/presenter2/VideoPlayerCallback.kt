package app.presenter2

import com.telriro.teacher.base.BaseVideoPlayActivity
import com.xiao.nicevideoplayer.TxVideoPlayerController

// 播放器事件回调适配器
class VideoPlayerCallback(val activity: BaseVideoPlayActivity) : TxVideoPlayerController.c_2 {
    override fun a() { /* no-op */
    }

    override fun b() { /* no-op */
    }

    /**
     * Only c() acts, by forwarding to the activity's back handling; a, b and d ignore their
     * events.
     */
    override fun c() {
        activity.onBackPressed()
    }

    override fun d() { /* no-op */
    }
}
