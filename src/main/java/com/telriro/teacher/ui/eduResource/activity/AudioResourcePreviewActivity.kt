/*
 * Plays one audio file passed in the intent and mirrors its state in a play button, a seek bar and
 * two time labels. initData reads the path and title, initListener wires the button and seek bar,
 * and loadData starts playback. togglePlayback creates the player on first use and afterwards
 * switches between pause and resume. Once the player reports it is prepared, a main-thread handler
 * refreshes the progress every second until onDestroy removes its callbacks and releases the
 * player.
 */
package com.telriro.teacher.ui.eduResource.activity

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseWhiteStatusActivity
import com.telriro.teacher.view.customView.TitleBackView
import app.util2.showCenterToast
import app.audio.AudioPlayer2
import app.export.FilePreviewHelper

/**
 * 音频类型资源预览
 */
class AudioResourcePreviewActivity : BaseWhiteStatusActivity(), View.OnClickListener {
    val viewCache13 = mutableMapOf<Int, View>()
    
    lateinit var audioPath: String
    var title: String? = null
    var audioPlayer: AudioPlayer2? = null
    var progressHandler: Handler? = null
    /**
     * True while the user drags the seek bar, so the timed refresh does not pull the thumb back.
     */
    var seeking: Boolean = false
    var durationMs: Long = 0
    var durationText: String = ""
    /**
     * Set only by pausePlayback; togglePlayback resumes a stopped player only when this is true,
     * and clears it on resume.
     */
    var pausedByUser: Boolean = false

    /**
     * As with the fragment lookups, a missing view returns null without being cached.
     */
    fun getCachedView(id: Int): View? = viewCache13.getOrPut(id) { findViewById(id) ?: return null }

    fun togglePlayback() {
        val player = audioPlayer

        if (player == null) {
            audioPlayer = AudioPlayer2(null)

            audioPlayer!!.preparedListener = AudioPlayer2.PreparedListener {
                // The seek bar range is the duration in milliseconds, so progress and seekTo share
                // one unit; a 3-minute track gives max 180000.
                durationMs = (audioPlayer?.mediaPlayer?.duration?.toLong() ?: 0L)
                durationText = FilePreviewHelper.formatDuration(durationMs, false)
                getCachedView(R.id.sb_seek_bar)?.let { (it as SeekBar).max = durationMs.toInt() }
                getCachedView(R.id.iv_play)?.let { (it as ImageView).isSelected = true }
                updateProgress()

                // The null check keeps a second prepare from starting a second polling loop; the
                // runnable reposts itself every 1000 ms.
                if (progressHandler == null) {
                    progressHandler = Handler(Looper.getMainLooper())
                    progressHandler!!.postDelayed(object : Runnable {
                        override fun run() {
                            updateProgress()
                            progressHandler?.postDelayed(this, 1000)
                        }
                    }, 1000)
                }
            }
            audioPlayer!!.playbackListener = AudioPlayer2.PlaybackListener {
                getCachedView(R.id.iv_play)?.let { (it as ImageView).isSelected = false }
            }
            audioPlayer!!.errorListener = PlayErrorListener()

            audioPlayer!!.play(audioPath,
                -1,
                true
            )
        } else {
            if (player.isPlaying) {
                pausePlayback()
            } else {
                if (pausedByUser) {
                    player.resume()
                    pausedByUser = false
                    getCachedView(R.id.iv_play)?.let { (it as ImageView).isSelected = true }
                }
            }
        }
    }

    private fun updateProgress() {
        val position = audioPlayer?.mediaPlayer?.currentPosition?.toLong() ?: 0L
        if (!seeking) {
            getCachedView(R.id.sb_seek_bar)?.let { (it as SeekBar).progress = position.toInt() }
        }
        getCachedView(R.id.tv_progress)?.let { (it as TextView).text = FilePreviewHelper.formatDuration(position, false) }
        getCachedView(R.id.tv_duration)?.let { (it as TextView).text = durationText }
    }

    override fun initData() {
        audioPath = this.intent?.getStringExtra("audioPath") ?: ""
        // An empty path shows a toast and stops here, leaving title unread; loadData checks the
        // same condition and skips playback.
        if (audioPath.isEmpty()) {
            ToastUtils.showShort("进入异常!")
            return
        }

        title = this.intent?.getStringExtra("title")
    }

    override fun initView() {
        if (title != null) {
            (getCachedView(R.id.title_view) as TitleBackView).setTitle(title!!)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_play -> {
                togglePlayback()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        audioPlayer?.release()
        progressHandler?.removeCallbacksAndMessages(null)
    }

    override fun onStop() {
        super.onStop()
        // Pausing through pausePlayback marks the pause as the user's, so a tap on the play button
        // after returning resumes the track.
        pausePlayback()
    }

    override fun initListener() {
        super.initListener()
        (getCachedView(R.id.iv_play)!! as ImageView).setOnClickListener(this)

        getCachedView(R.id.sb_seek_bar)?.let {
            (it as SeekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {}

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                    seeking = true
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    // A missing seek bar yields -1, which skips the seek; seeking is cleared
                    // either way so that refreshes move the thumb again.
                    val progress = seekBar?.progress ?: -1
                    if (progress != -1) {
                        audioPlayer?.mediaPlayer?.seekTo(progress)
                    }
                    seeking = false
                }
            })
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_audio_resource_preview
    }

    override fun loadData() {
        if (audioPath.isEmpty()) {
            return
        }

        togglePlayback()
    }

    fun pausePlayback() {
        val player = audioPlayer
        if (player != null && player.isPlaying) {
            // The wrapper's flag is cleared alongside the direct MediaPlayer pause, so the next
            // toggle sees the player as stopped and takes the resume branch.
            player.mediaPlayer?.let {
                it.pause()
                player.isPlaying = false
            }
            pausedByUser = true
            getCachedView(R.id.iv_play)?.let { (it as ImageView).isSelected = false }
        }
    }

    class PlayErrorListener : AudioPlayer2.ErrorListener {
        override fun onError() {
            ToastUtils().showCenterToast("播放失败!")
        }
    }
}
