/*
 * Player-ready callback that copies the media player's length into the activity, sizes the seek
 * bar to it in milliseconds, marks the play icon as playing and starts the periodic progress
 * refresh.
 */
package app.analyze.listener

import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import android.widget.SeekBar
import app.audio.AudioPlayer2
import app.export.FilePreviewHelper
import com.blankj.utilcode.util.ToastUtils
import com.telriro.teacher.R
import com.telriro.teacher.ui.questionAnalyze.activity.AddAnalyzeMainActivity

/**
 * Once the audio is prepared: stores and shows its duration, refreshes the
 * progress and starts the one-second ticker.
 */
internal class AudioPreparedListener(
    private val activity: AddAnalyzeMainActivity,
) : AudioPlayer2.PreparedListener {
    override fun onPrepared(durationFromListener: Int) {
        val player = activity.audioPlayer
        // The length comes from the MediaPlayer itself, not the callback argument; with no player
        // it is 0, so the seek bar max becomes 0.
        activity.duration = player?.mediaPlayer?.duration?.toLong() ?: 0L
        activity.durationText = FilePreviewHelper.formatDuration(activity.duration, false)
        activity.findViewById<SeekBar>(R.id.sb_seek_bar)?.max = activity.duration.toInt()
        activity.findViewById<ImageView>(R.id.iv_play_state)?.isSelected = true
        AddAnalyzeMainActivity.refreshPlayProgress(activity)
        // Without this check, a second prepare would start a second ticker chain; the first tick
        // runs one second after preparation.
        if (activity.handler == null) {
            // once-only lazy Handler
            val h = Handler(Looper.getMainLooper())
            activity.handler = h
            h.postDelayed(ProgressTicker(activity), 1_000L)
        }
        ToastUtils.showLong("听力音频开始播放!")
    }
}
