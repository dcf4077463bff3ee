package v6

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Posted every 100 ms on the dialog's handler while a take runs. Each run returns without
 * rescheduling once isStopped is set. The formatter uses UTC, so elapsed milliseconds read as
 * plain minutes and seconds; for example, 65,000 ms shows "01:05".
 */
class VolumeUpdateRunnable(val dialog: AnalyzeRecordDialog) : Runnable {
    override fun run() {
        if (dialog.isStopped) return
        val maxAmplitude = dialog.audioRecorder?.getVolumeLevel() ?: 0
        dialog.rightVolumeView?.setVolume(maxAmplitude)
        dialog.leftVolumeView?.setVolume(maxAmplitude)
        dialog.timerText?.text = SimpleDateFormat("mm:ss", Locale.CHINA).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(System.currentTimeMillis() - dialog.recordStartTime))
        dialog.handler.postDelayed(this, 100L)
    }
}
