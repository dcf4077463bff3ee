// Stand-in for NiceVideoPlayer (com.xiao.nicevideoplayer, not served): the player's controls,
// built in code: cover image, title bar (back, title, battery, share, more), start button, bottom
// bar (play/pause, time, seek bar, speed, full screen) and the speed choices.
package com.xiao.nicevideoplayer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.BatteryManager
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

/**
 * Controls for a [NiceVideoPlayer] (given through NiceVideoPlayer.setController). With
 * [fullScreenOnly] (a screen that only plays full screen) the back button is always shown and the
 * full-screen toggle is not. A tap on the video shows or hides the bars.
 */
class TxVideoPlayerController(context: Context?, private val fullScreenOnly: Boolean = false) :
    FrameLayout(context) {

    /** The controller's buttons that the screen answers. */
    interface ClickListener {
        /** The share button was tapped. */
        fun onShareClick()

        /** The more button was tapped. */
        fun onMoreClick()

        /** The back button was tapped. */
        fun onBackClick()

        /** The video played to its end. */
        fun onCompleted()
    }

    private var player: NiceVideoPlayer? = null
    private var listener: ClickListener? = null

    private val cover = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
    private val topBar = bar()
    private val backView = label("‹ 返回")

    /** The video title in the top bar. */
    val titleView: TextView = label("")

    /** Battery level of the device, in the top bar. */
    val batteryView: TextView = label("")

    /** Share button in the top bar. */
    val shareButton: TextView = label("分享")

    /** More button in the top bar. */
    val moreButton: TextView = label("更多")

    private val centerView = label("▶").apply { textSize = 40f }
    private val bottomBar = bar()
    private val playPauseView = label("播放")
    private val positionView = label("00:00")
    private val seekBar = SeekBar(context).apply { max = 100 }
    private val durationView = label("00:00")
    private val speedView = label("倍速")
    private val fullScreenView = label("全屏")
    private val speedPanel = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        setBackgroundColor(0xCC000000.toInt())
        visibility = View.GONE
    }

    /** When set, the position can't be changed with the seek bar and full screen can't be left. */
    var isLocked: Boolean = false
        set(value) {
            field = value
            seekBar.isEnabled = !value
            updateFullScreenButton()
        }

    private val progressUpdater = object : Runnable {
        override fun run() {
            val p = player ?: return
            val duration = p.getDuration()
            val position = p.getCurrentPosition()
            if (duration > 0) seekBar.progress = (position * 100 / duration).toInt()
            seekBar.secondaryProgress = p.bufferPercentage
            positionView.text = formatTime(position)
            durationView.text = formatTime(duration)
            postDelayed(this, 500)
        }
    }

    private val batteryReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
            val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100)
            if (level >= 0 && scale > 0) batteryView.text = "${level * 100 / scale}%"
        }
    }

    init {
        addView(cover, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        titleView.setSingleLine()
        topBar.addView(backView)
        topBar.addView(titleView, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        topBar.addView(batteryView)
        topBar.addView(shareButton)
        topBar.addView(moreButton)
        addView(topBar, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP))
        addView(centerView, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        bottomBar.addView(playPauseView)
        bottomBar.addView(positionView)
        bottomBar.addView(seekBar, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        bottomBar.addView(durationView)
        bottomBar.addView(speedView)
        bottomBar.addView(fullScreenView)
        addView(bottomBar, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        for ((speed, text) in SPEEDS) {
            speedPanel.addView(label(text).apply { setOnClickListener { setSpeed(speed, text) } })
        }
        addView(speedPanel, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END or Gravity.CENTER_VERTICAL))

        backView.setOnClickListener {
            val l = listener
            if (l != null) l.onBackClick() else player?.exitFullScreen()
        }
        shareButton.setOnClickListener { listener?.onShareClick() }
        moreButton.setOnClickListener { listener?.onMoreClick() }
        centerView.setOnClickListener { playOrPause() }
        playPauseView.setOnClickListener { playOrPause() }
        speedView.setOnClickListener {
            speedPanel.visibility = if (speedPanel.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
        fullScreenView.setOnClickListener {
            val p = player ?: return@setOnClickListener
            if (p.isFullScreen) p.exitFullScreen() else p.enterFullScreen()
        }
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {}
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                val p = player ?: return
                p.seekTo(p.getDuration() * seekBar.progress / 100)
            }
        })
        setOnClickListener {
            val shown = bottomBar.visibility == View.VISIBLE
            topBar.visibility = if (shown) View.GONE else View.VISIBLE
            bottomBar.visibility = topBar.visibility
            if (shown) speedPanel.visibility = View.GONE
        }
        updateFullScreenButton()
    }

    private fun bar() = LinearLayout(context).apply {
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        setBackgroundColor(0x66000000)
    }

    private fun label(text: String) = TextView(context).apply {
        this.text = text
        setTextColor(Color.WHITE)
        val pad = (8 * resources.displayMetrics.density).toInt()
        setPadding(pad, pad, pad, pad)
    }

    /** Sets the title shown in the top bar. */
    fun setTitle(title: String?) {
        titleView.text = title
    }

    /** Sets the cover image shown before playback. */
    fun setImage(resId: Int) {
        cover.setImageResource(resId)
    }

    /** Sets who answers the controller's buttons. */
    fun setClickListener(listener: ClickListener?) {
        this.listener = listener
    }

    /** Plays at [speed] (1 = normal) and shows [label] on the speed button. */
    fun setSpeed(speed: Float, label: String) {
        player?.setSpeed(speed)
        speedView.text = label
        speedPanel.visibility = View.GONE
    }

    internal fun setNiceVideoPlayer(player: NiceVideoPlayer) {
        this.player = player
    }

    private fun playOrPause() {
        val p = player ?: return
        when {
            p.isIdle -> p.start()
            p.isPlaying || p.isBufferingPlaying -> p.pause()
            else -> p.restart()
        }
    }

    /** Shows what fits the player's [state] (one of NiceVideoPlayer.STATE_...). */
    internal fun onPlayStateChanged(state: Int) {
        removeCallbacks(progressUpdater)
        when (state) {
            NiceVideoPlayer.STATE_IDLE -> {
                cover.visibility = View.VISIBLE
                centerView.text = "▶"
                playPauseView.text = "播放"
                seekBar.progress = 0
                seekBar.secondaryProgress = 0
                positionView.text = formatTime(0)
                durationView.text = formatTime(0)
            }
            NiceVideoPlayer.STATE_PREPARING, NiceVideoPlayer.STATE_BUFFERING_PLAYING, NiceVideoPlayer.STATE_BUFFERING_PAUSED -> {
                centerView.text = "加载中..."
                if (state != NiceVideoPlayer.STATE_PREPARING) post(progressUpdater)
            }
            NiceVideoPlayer.STATE_PREPARED, NiceVideoPlayer.STATE_PLAYING -> {
                cover.visibility = View.GONE
                centerView.text = ""
                playPauseView.text = "暂停"
                post(progressUpdater)
            }
            NiceVideoPlayer.STATE_PAUSED -> {
                centerView.text = "▶"
                playPauseView.text = "播放"
                post(progressUpdater)
            }
            NiceVideoPlayer.STATE_COMPLETED -> {
                cover.visibility = View.VISIBLE
                centerView.text = "重新播放"
                playPauseView.text = "播放"
                listener?.onCompleted()
            }
            NiceVideoPlayer.STATE_ERROR -> centerView.text = "播放失败，点击重试"
        }
    }

    /** Shows what fits the player's [mode] (one of NiceVideoPlayer.MODE_...). */
    internal fun onPlayModeChanged(mode: Int) {
        backView.visibility = if (fullScreenOnly || mode == NiceVideoPlayer.MODE_FULL_SCREEN) View.VISIBLE else View.GONE
        updateFullScreenButton()
    }

    private fun updateFullScreenButton() {
        val full = player?.isFullScreen == true
        fullScreenView.text = if (full) "退出全屏" else "全屏"
        fullScreenView.visibility = if (fullScreenOnly || (isLocked && full)) View.GONE else View.VISIBLE
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        context.registerReceiver(batteryReceiver, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        // Moving into or out of full screen detaches the controller for a moment.
        if (player?.isIdle == false) post(progressUpdater)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        context.unregisterReceiver(batteryReceiver)
        removeCallbacks(progressUpdater)
    }

    companion object {
        private val SPEEDS = listOf(1.0f to "1.0X", 1.25f to "1.25X", 1.5f to "1.5X", 1.75f to "1.75X")

        private fun formatTime(millis: Long): String {
            val total = millis / 1000
            val h = total / 3600
            val m = total % 3600 / 60
            val s = total % 60
            return if (h > 0) "%d:%02d:%02d".format(h, m, s) else "%02d:%02d".format(m, s)
        }
    }
}
