package app.course.actions

import com.telriro.teacher.ui.orzCourse.activity.CourseVideoPlayActivity
import com.xiao.nicevideoplayer.TxVideoPlayerController

/**
 * Only c() has behaviour, closing the screen through back navigation.
 */
class PlayerControllerListener(activity: CourseVideoPlayActivity) : TxVideoPlayerController.c_2 {
    val activity: CourseVideoPlayActivity = activity

    override fun c() {
        activity.onBackPressed()
    }

    override fun a() {
    }

    override fun b() {
    }

    override fun d() {
    }
}
