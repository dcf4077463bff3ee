/*
 * Playback-stop callback that clears the play icon's selected state, undoing what
 * AudioPreparedListener sets when audio is ready.
 */
package app.analyze.listener

import android.widget.ImageView
import app.audio.AudioPlayer2
import com.telriro.teacher.R
import com.telriro.teacher.ui.questionAnalyze.activity.AddAnalyzeMainActivity

/**
 * Unselects the play-state icon when playback stops.
 */
internal class PlayStopListener(
    private val activity: AddAnalyzeMainActivity,
) : AudioPlayer2.PlaybackListener {
    override fun onStop2(durationFromListener: Int) {
        // The duration argument is ignored.
        activity.findViewById<ImageView>(R.id.iv_play_state)?.isSelected = false
    }
}
