/*
 * Routes the video controller's back click to the play screen's back handling; share, more and
 * completion events do nothing.
 */
package app.course.actions

import com.telriro.teacher.ui.orzCourse.activity.CourseVideoPlayActivity
import com.xiao.nicevideoplayer.TxVideoPlayerController

class PlayerControllerListener(activity: CourseVideoPlayActivity) : TxVideoPlayerController.ClickListener {
    val activity: CourseVideoPlayActivity = activity

    override fun onBackClick() {
        activity.onBackPressed()
    }

    override fun onShareClick() {
    }

    override fun onMoreClick() {
    }

    override fun onCompleted() {
    }
}
