/*
 * Plays one course video in full screen. initData reads the name and path from the intent and adds
 * a base host to paths that contain no "http". loadData sets up the player and its controller and
 * starts playback. It then looks up a stored duration under the URL's file name, and if none is
 * found it schedules an ActionTask 3000 ms later. The task is kept in durationTask so that onStop,
 * when the activity is finishing, and onDestroy can both remove it from the main handler before
 * releasing the player.
 */
package com.telriro.teacher.ui.orzCourse.activity

import android.view.Gravity
import android.view.View
import com.blankj.utilcode.util.ThreadUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseActivity
import com.tencent.mmkv.MMKV
import com.xiao.nicevideoplayer.TxVideoPlayerController
import kotlinx.android.synthetic.main.activity_course_video_play.*
import ui.action.ActionTask
import com.blankj.utilcode.util.FileUtils as FileNameHelper
import n1.StatusBarUtils
import app.course.actions.PlayerControllerListener

class CourseVideoPlayActivity : BaseActivity() {
    companion object {
        const val PAGE_START = 0
    }

    var videoName: String? = null
    var videoUrl: String? = null
    private var durationTask: Runnable? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_course_video_play
    }

    override fun initView() {

    }

    override fun initData() {
        StatusBarUtils.setLightStatusBar(false, this)
        intent?.run {
            getStringExtra("videoId")
            videoName = getStringExtra("videoName")
            videoUrl = getStringExtra("videoPath")
        }

        videoUrl?.let { url ->
            if (!url.contains("http", true)) {
              videoUrl = "https://media.example$url"
            }

        }
    }

    override fun loadData() {
        nice_video_player.setPlayerType(111)
        // Asks the player to remember the playback position.
        nice_video_player.setSavePosition(true)
        nice_video_player.setUp(videoUrl, null)
        val controller = TxVideoPlayerController(this, true)
        with(controller) {
            this.setTitle(videoName)
            moreButton.visibility = View.GONE
            batteryView.visibility = View.GONE
            titleView.gravity = Gravity.CENTER_HORIZONTAL

            // The controller starts locked.
            isLocked = true;
            setClickListener(PlayerControllerListener(this@CourseVideoPlayActivity))
        }
        nice_video_player.setController(controller)

        nice_video_player.start()
        nice_video_player.enterFullScreen()
        // The last path segment of the URL is the key, so ".../v/a.mp4" uses "a.mp4".
        var fileName = FileNameHelper.getFileName(videoUrl)
        var videoDuration = MMKV.mmkvWithID("video_duration_file").decodeLong(fileName, 0)
        // With the default of 0, both a missing key and a stored 0 schedule the task.
        if (videoDuration == 0L) {
            val task = ActionTask(this@CourseVideoPlayActivity, fileName)
            // Kept so the delayed task can be removed from the main handler if the screen closes
            // within the 3000 ms delay.
            durationTask = task
            ThreadUtils.getMainHandler().postDelayed(
                task,
                3000
            )
        }
    }



    override fun onDestroy() {
        super.onDestroy()
        // Clears the task if it has not run yet. The field is null when onStop has already cleared
        // it on finishing.
        durationTask?.let { ThreadUtils.getMainHandler().removeCallbacks(it) }
        durationTask = null
        nice_video_player?.release()

    }

    /**
     * 按 id 找界面中的 View（ActionTask 由此取得播放器）
     */
    fun findCachedViewById(id: Int): View? = findViewById(id)

    override fun onStop() {
        super.onStop()
        // When finishing, the task is removed and the player released here. When the screen only
        // goes into the background, playback is paused and the player is kept.
        if (isFinishing) {
            durationTask?.let { ThreadUtils.getMainHandler().removeCallbacks(it) }
            durationTask = null
            nice_video_player?.release()
        } else {
            nice_video_player?.pause()
        }
    }

}
