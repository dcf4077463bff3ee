/*
 * Drives the recording screen's live display while a recording runs. Each run copies the
 * recorder's volume level (0 when there is no recorder) to both volume bars and shows the time
 * elapsed since recordStartTime. It then reposts itself on the activity handler after 100 ms.
 * Setting recordStopped ends the loop, because the task then neither updates the views nor
 * reposts.
 */
package voicerecord

import android.widget.TextView
import com.telriro.teacher.R
import com.telriro.teacher.ui.vocabulary.activity.VocabularyVoiceRecordDetailActivity
import com.telriro.teacher.view.customView.java.VolumeProgressView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** 定时器，更新显示音量和时长 */
class RecordTimerTask(private val activity: VocabularyVoiceRecordDetailActivity) : Runnable {
    override fun run() {
        if (!activity.recordStopped) {
            val volume = activity.recorder?.getVolumeLevel() ?: 0
            val volumeProgressViewRight = activity.findCachedViewById(R.id.vpv_right) as VolumeProgressView?
            volumeProgressViewRight?.setVolume(volume)
            val volumeProgressViewLeft = activity.findCachedViewById(R.id.vpv_left) as VolumeProgressView?
            volumeProgressViewLeft?.setVolume(volume)
            val tvTalkTime = activity.findCachedViewById(R.id.tv_talk_time) as TextView?
            if (tvTalkTime != null) {
                val currentTime = System.currentTimeMillis()
                val duration = currentTime - activity.recordStartTime
                val date = Date(duration)
                val sdf = SimpleDateFormat("mm:ss", Locale.CHINA)
                // UTC keeps the local zone offset out of the formatted duration, so 75,000 ms
                // shows as 01:15. Hours are not part of the pattern, so a full hour wraps back to
                // 00:00.
                sdf.timeZone = TimeZone.getTimeZone("UTC")
                val timeStr = sdf.format(date)
                tvTalkTime.text = timeStr
            }
            activity.handler.postDelayed(this, 100)
        }
    }
}
