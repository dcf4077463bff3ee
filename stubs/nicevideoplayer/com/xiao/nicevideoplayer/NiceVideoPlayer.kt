// Stand-in for NiceVideoPlayer (com.xiao.nicevideoplayer, not served; its ijkplayer neither): a
// video player view over android.media.MediaPlayer drawing into a TextureView, with a
// TxVideoPlayerController on top, full screen, playback speed and a saved play position.
package com.xiao.nicevideoplayer

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.SurfaceTexture
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.util.AttributeSet
import android.view.Gravity
import android.view.Surface
import android.view.TextureView
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * Call [setUp] with the URL, [setController], then [start]. The player's state (idle, preparing,
 * playing, paused, buffering, completed, error) and mode (normal or full screen) are reported to
 * the controller. Starting a player makes it NiceVideoPlayerManager's current one.
 */
class NiceVideoPlayer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), TextureView.SurfaceTextureListener {

    private var playerType = TYPE_IJK
    private var savePosition = false
    private var url: String? = null
    private var headers: Map<String, String>? = null
    private var controller: TxVideoPlayerController? = null
    private val container = FrameLayout(context).apply { setBackgroundColor(Color.BLACK) }
    private var textureView: VideoTextureView? = null
    private var surfaceTexture: SurfaceTexture? = null
    private var surface: Surface? = null
    private var mediaPlayer: MediaPlayer? = null
    private var state = STATE_IDLE
    private var mode = MODE_NORMAL
    private var speed = 1f
    private var orientationBeforeFullScreen = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

    /** Buffered share of the video, in percent. */
    var bufferPercentage = 0
        private set

    init {
        addView(container, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    /** TYPE_IJK or TYPE_NATIVE; both play through MediaPlayer here. */
    fun setPlayerType(playerType: Int) {
        this.playerType = playerType
    }

    /** When set, the play position is kept per URL and playback continues from it. */
    fun setSavePosition(savePosition: Boolean) {
        this.savePosition = savePosition
    }

    /** Sets the video to play and the request headers for it. */
    fun setUp(url: String?, headers: Map<String, String>?) {
        this.url = url
        this.headers = headers
    }

    /** Puts [controller] over the video, replacing any earlier one. */
    fun setController(controller: TxVideoPlayerController) {
        this.controller?.let { container.removeView(it) }
        this.controller = controller
        controller.setNiceVideoPlayer(this)
        container.addView(controller, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        controller.onPlayStateChanged(state)
        controller.onPlayModeChanged(mode)
    }

    /** Starts playing from idle; a player in any other state is left as it is. */
    fun start() {
        if (state != STATE_IDLE) return
        NiceVideoPlayerManager.instance().currentNiceVideoPlayer = this
        if (textureView == null) {
            textureView = VideoTextureView(context).also {
                it.surfaceTextureListener = this
                container.addView(it, 0, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER))
            }
        }
        openMediaPlayer()
    }

    private fun openMediaPlayer() {
        val player = MediaPlayer()
        mediaPlayer = player
        player.setAudioAttributes(
            AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MOVIE).build()
        )
        player.setOnPreparedListener { onPrepared(it) }
        player.setOnVideoSizeChangedListener { _, w, h -> textureView?.setVideoSize(w, h) }
        player.setOnCompletionListener {
            setState(STATE_COMPLETED)
            if (savePosition) storePosition(0)
        }
        player.setOnErrorListener { _, _, _ ->
            setState(STATE_ERROR)
            true
        }
        player.setOnInfoListener { _, what, _ ->
            when (what) {
                MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START -> setState(STATE_PLAYING)
                MediaPlayer.MEDIA_INFO_BUFFERING_START ->
                    setState(if (state == STATE_PAUSED || state == STATE_BUFFERING_PAUSED) STATE_BUFFERING_PAUSED else STATE_BUFFERING_PLAYING)
                MediaPlayer.MEDIA_INFO_BUFFERING_END ->
                    setState(if (state == STATE_BUFFERING_PAUSED) STATE_PAUSED else STATE_PLAYING)
            }
            true
        }
        player.setOnBufferingUpdateListener { _, percent -> bufferPercentage = percent }
        try {
            player.setDataSource(context.applicationContext, Uri.parse(url), headers)
            surface?.let { player.setSurface(it) }
            player.prepareAsync()
            setState(STATE_PREPARING)
        } catch (e: Exception) {
            setState(STATE_ERROR)
        }
    }

    private fun onPrepared(player: MediaPlayer) {
        setState(STATE_PREPARED)
        applySpeed(player)
        player.start()
        if (savePosition) {
            val saved = NiceUtil.getSavedPlayPosition(context, url)
            if (saved > 0) player.seekTo(saved.toInt())
        }
        setState(STATE_PLAYING)
    }

    /** Continues after a pause, or plays again after completion or an error. */
    fun restart() {
        val player = mediaPlayer ?: return
        when (state) {
            STATE_PAUSED -> {
                player.start()
                setState(STATE_PLAYING)
            }
            STATE_BUFFERING_PAUSED -> {
                player.start()
                setState(STATE_BUFFERING_PLAYING)
            }
            STATE_COMPLETED -> {
                player.start()
                setState(STATE_PLAYING)
            }
            STATE_ERROR -> {
                player.release()
                openMediaPlayer()
            }
        }
    }

    /** Pauses playback (and keeps the position when that is set). */
    fun pause() {
        val player = mediaPlayer ?: return
        if (state == STATE_PLAYING || state == STATE_BUFFERING_PLAYING) {
            player.pause()
            if (savePosition) storePosition(player.currentPosition.toLong())
            setState(if (state == STATE_PLAYING) STATE_PAUSED else STATE_BUFFERING_PAUSED)
        }
    }

    /** Moves playback to [position] milliseconds. */
    fun seekTo(position: Long) {
        if (hasMedia()) mediaPlayer?.seekTo(position.toInt())
    }

    /** Sets the playback speed (1 = normal). */
    fun setSpeed(speed: Float) {
        this.speed = speed
        mediaPlayer?.let { if (hasMedia()) applySpeed(it) }
    }

    private fun applySpeed(player: MediaPlayer) {
        if (Build.VERSION.SDK_INT >= 23 && speed != 1f) {
            player.playbackParams = player.playbackParams.setSpeed(speed)
        }
    }

    /** Whether the video is loaded, so that position and duration can be asked. */
    private fun hasMedia(): Boolean = state >= STATE_PREPARED

    val isIdle: Boolean get() = state == STATE_IDLE
    val isPlaying: Boolean get() = state == STATE_PLAYING
    val isPaused: Boolean get() = state == STATE_PAUSED
    val isBufferingPlaying: Boolean get() = state == STATE_BUFFERING_PLAYING
    val isBufferingPaused: Boolean get() = state == STATE_BUFFERING_PAUSED
    val isCompleted: Boolean get() = state == STATE_COMPLETED
    val isError: Boolean get() = state == STATE_ERROR
    val isFullScreen: Boolean get() = mode == MODE_FULL_SCREEN
    val isTinyWindow: Boolean get() = mode == MODE_TINY_WINDOW

    /** Length of the video in milliseconds (0 before it is loaded). */
    fun getDuration(): Long = if (hasMedia()) mediaPlayer?.duration?.toLong() ?: 0 else 0

    /** Play position in milliseconds. */
    fun getCurrentPosition(): Long = if (hasMedia()) mediaPlayer?.currentPosition?.toLong() ?: 0 else 0

    /** Shows the video over the whole screen of its Activity, in landscape. */
    fun enterFullScreen() {
        if (mode == MODE_FULL_SCREEN) return
        val activity = findActivity() ?: return
        orientationBeforeFullScreen = activity.requestedOrientation
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        removeView(container)
        content.addView(container, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        mode = MODE_FULL_SCREEN
        controller?.onPlayModeChanged(mode)
    }

    /** Puts the video back in this view; false when it was not full screen. */
    fun exitFullScreen(): Boolean {
        if (mode != MODE_FULL_SCREEN) return false
        val activity = findActivity()
        if (activity != null) {
            activity.requestedOrientation = orientationBeforeFullScreen
            activity.findViewById<ViewGroup>(android.R.id.content).removeView(container)
        }
        addView(container, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        mode = MODE_NORMAL
        controller?.onPlayModeChanged(mode)
        return true
    }

    /** Leaves the small floating window; false when the player is not in it. */
    fun exitTinyWindow(): Boolean {
        if (mode != MODE_TINY_WINDOW) return false
        mode = MODE_NORMAL
        controller?.onPlayModeChanged(mode)
        return true
    }

    /** Stops and frees the MediaPlayer, leaves full screen and goes back to idle. */
    fun release() {
        val player = mediaPlayer
        if (player != null && savePosition && (isPlaying || isPaused || isBufferingPlaying || isBufferingPaused)) {
            storePosition(player.currentPosition.toLong())
        }
        exitFullScreen()
        mediaPlayer = null
        player?.release()
        textureView?.let { container.removeView(it) }
        textureView = null
        surface?.release()
        surface = null
        surfaceTexture?.release()
        surfaceTexture = null
        setState(STATE_IDLE)
    }

    private fun setState(newState: Int) {
        state = newState
        controller?.onPlayStateChanged(newState)
    }

    private fun storePosition(position: Long) {
        NiceUtil.savePlayPosition(context, url, position)
    }

    private fun findActivity(): Activity? {
        var c: Context? = context
        while (c is ContextWrapper) {
            if (c is Activity) return c
            c = c.baseContext
        }
        return null
    }

    override fun onSurfaceTextureAvailable(texture: SurfaceTexture, width: Int, height: Int) {
        val saved = surfaceTexture
        if (saved == null) {
            surfaceTexture = texture
            surface = Surface(texture).also { mediaPlayer?.setSurface(it) }
        } else {
            // The view was moved (full screen): keep drawing into the first texture.
            textureView?.setSurfaceTexture(saved)
        }
    }

    override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture, width: Int, height: Int) {}

    /** The texture is kept while the player lives, so that moving the view does not lose it. */
    override fun onSurfaceTextureDestroyed(texture: SurfaceTexture): Boolean = surfaceTexture == null

    override fun onSurfaceTextureUpdated(texture: SurfaceTexture) {}

    /** A TextureView that keeps the video's aspect ratio inside the space it is given. */
    private class VideoTextureView(context: Context) : TextureView(context) {
        private var videoWidth = 0
        private var videoHeight = 0

        fun setVideoSize(width: Int, height: Int) {
            if (width != videoWidth || height != videoHeight) {
                videoWidth = width
                videoHeight = height
                requestLayout()
            }
        }

        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            var width = MeasureSpec.getSize(widthMeasureSpec)
            var height = MeasureSpec.getSize(heightMeasureSpec)
            if (videoWidth > 0 && videoHeight > 0 && width > 0 && height > 0) {
                if (videoWidth.toLong() * height > width.toLong() * videoHeight) {
                    height = (width.toLong() * videoHeight / videoWidth).toInt()
                } else {
                    width = (height.toLong() * videoWidth / videoHeight).toInt()
                }
            }
            setMeasuredDimension(width, height)
        }
    }

    companion object {
        const val TYPE_IJK = 111
        const val TYPE_NATIVE = 222

        const val STATE_ERROR = -1
        const val STATE_IDLE = 0
        const val STATE_PREPARING = 1
        const val STATE_PREPARED = 2
        const val STATE_PLAYING = 3
        const val STATE_PAUSED = 4
        const val STATE_BUFFERING_PLAYING = 5
        const val STATE_BUFFERING_PAUSED = 6
        const val STATE_COMPLETED = 7

        const val MODE_NORMAL = 10
        const val MODE_FULL_SCREEN = 11
        const val MODE_TINY_WINDOW = 12
    }
}
