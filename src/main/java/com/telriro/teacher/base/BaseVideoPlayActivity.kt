/*
 * Full-screen video screen: initData hides the status-bar view, takes the status bar height off
 * the top margin of a tagged offset view once, and reads the video name, path and play mode from
 * the intent. initView makes this screen's NiceVideoPlayer the shared manager's current player,
 * releasing any other, and loadData builds a TxVideoPlayerController whose visible parts depend on
 * the play mode before playback starts in full screen. The lifecycle methods keep the shared
 * manager in step: pause on stop, restart on resume, release when finishing or destroyed. Back
 * first leaves full-screen or tiny-window mode unless the play mode is 1.
 */
package com.telriro.teacher.base

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import app.presenter2.VideoPlayerCallback
import com.telriro.teacher.R
import com.xiao.nicevideoplayer.NiceVideoPlayer
import com.xiao.nicevideoplayer.TxVideoPlayerController
import statusbar.StatusBarUtils
import com.xiao.nicevideoplayer.NiceVideoPlayerManager as PlayManager

class BaseVideoPlayActivity : BaseActivity() {

    /**
     * Read from the playMode extra, default 0; 1 locks the controller and lets back close the
     * screen directly, 2 hides the title and the more and share buttons, any other value gets the
     * same setup as 0.
     */
    private var playMode = 0
    private var videoName: String? = null
    private var videoPath: String? = null
    /**
     * lateinit: reading it before initData assigns it throws.
     */
    private lateinit var playManager: PlayManager

    override fun getLayoutId(): Int = R.layout.activity_video_play

    override fun initData() {
        val decorView = window
        decorView.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        val statusTag = decorView.decorView as ViewGroup
        // Hides the view tagged TAG_STATUS_BAR when the decor view holds one.
        val statusEntity = statusTag.findViewWithTag<View?>("TAG_STATUS_BAR")
        if (statusEntity != null) {
            statusEntity.visibility = View.GONE
        }
        val statusBarOffset = decorView.decorView.findViewWithTag<View>("TAG_OFFSET")
        if (statusBarOffset != null) {

            val statusBarOffsetInitFlag = statusBarOffset.getTag(-123)
            // The margin changes only while this flag tag is true, and the flag is then set false,
            // so a second pass leaves it alone; e.g. a top margin of 80 with a status bar height
            // of 60 becomes 20.
            if (statusBarOffsetInitFlag != null && statusBarOffsetInitFlag as Boolean) {
                val mlp = statusBarOffset.layoutParams as ViewGroup.MarginLayoutParams
                mlp.setMargins(
                    mlp.leftMargin,
                    mlp.topMargin - StatusBarUtils.getStatusBarHeight(),
                    mlp.rightMargin,
                    mlp.bottomMargin
                )
                statusBarOffset.setTag(-123, false)
            }
        }

        StatusBarUtils.setLightStatusBar(false, this)
        intent?.let {
            videoName = it.getStringExtra("videoName")
            videoPath = it.getStringExtra("videoPath")
            it.getBooleanExtra("isLocalResource", false)
            playMode = it.getIntExtra("playMode", 0)
        }
        playManager = PlayManager.instance()
    }

    override fun initView() {
        val nicePlayer = findViewById<NiceVideoPlayer>(R.id.nice_video_player)
        // A different previous player is released before this one becomes current; the same
        // instance is kept as is.
        if (playManager.currentNiceVideoPlayer != nicePlayer) {
            playManager.releaseNiceVideoPlayer()
            playManager.currentNiceVideoPlayer = nicePlayer
        }
    }

    override fun onBackPressed() {
        // Mode 1 skips this, so back closes the screen even in full screen.
        if (playMode != 1) {
            val player = playManager.currentNiceVideoPlayer
            // The returned Boolean decides whether back is consumed; when neither special mode
            // applies, it falls through to the default back handling.
            val handled = if (player != null) {
                if (player.isFullScreen) {
                    player.exitFullScreen()
                } else if (player.isTinyWindow) {
                    player.exitTinyWindow()
                } else {
                    false
                }
            } else {
                false
            }
            if (handled) {
                return
            }
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Also releases when the activity is destroyed without isFinishing, a case in which onStop
        // only paused.
        playManager.releaseNiceVideoPlayer()
    }

    override fun onResume() {
        super.onResume()
        playManager.currentNiceVideoPlayer?.apply {
            // Only a paused player, including one paused while buffering, is restarted by resume.
            if (isPaused || isBufferingPaused) {
                restart()
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // When finishing, the player is released at once instead of paused.
        if (isFinishing) {
            playManager.releaseNiceVideoPlayer()
        } else {
            playManager.currentNiceVideoPlayer?.apply {
                if (isPlaying || isBufferingPlaying) {
                    pause()
                }
            }
        }
    }

    override fun loadData() {
        findViewById<NiceVideoPlayer>(R.id.nice_video_player).setPlayerType(111)
        findViewById<NiceVideoPlayer>(R.id.nice_video_player).apply {
            // 设置视频地址

            setUp(videoPath, null)
            val controller = TxVideoPlayerController(this@BaseVideoPlayActivity, true)
            controller.setTitle(videoName)
            when (playMode) {
                0 -> {
                    controller.run {
                        batteryView.visibility = View.GONE
                        titleView.gravity = Gravity.CENTER_HORIZONTAL
                    }
                }

                1 -> {
                    controller.run {
                        moreButton.visibility = View.GONE
                        batteryView.visibility = View.GONE
                        titleView.gravity = Gravity.CENTER_HORIZONTAL
                        isLocked = true
                    }
                }

                2 -> {
                    controller.run {
                        moreButton.visibility = View.GONE
                        batteryView.visibility = View.GONE
                        shareButton.visibility = View.GONE
                        titleView.visibility = View.GONE
                    }
                }

                else -> {
                    controller.run {
                        batteryView.visibility = View.GONE
                        titleView.gravity = Gravity.CENTER_HORIZONTAL
                    }
                }
            }
            controller.setClickListener(VideoPlayerCallback(this@BaseVideoPlayActivity))
            setController(controller)

            // Playback starts before full screen is entered, so back first leaves full screen
            // unless playMode is 1.
            start()
            enterFullScreen()
        }
    }

    companion object {

    }
}
