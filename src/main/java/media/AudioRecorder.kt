/*
 * Records the microphone to a file through one MediaRecorder at a time, held in recorder. The
 * recorder is stored only after prepare and start succeed, and it is cleared before stopping.
 * After a failed start or any stop, getVolumeLevel returns 0 and stopRecording does nothing.
 */
package media

import android.media.MediaRecorder
import kotlin.math.log10

/**
 * 录音器：用 [MediaRecorder] 把麦克风录成文件，录音时可读当前音量。
 * 调用方共用一个实例（[instance]，第一次用时创建）。
 */
class AudioRecorder {

    private var recorder: MediaRecorder? = null

    /**
     * 开始录音，写到 [path]（已有的文件被覆盖）。[format] 为 "aac" 时录成 AAC（ADTS），
     * 其他值录成 AMR。正在录的会先停止。开始不了（没有麦克风权限、设备忙、写不了文件）时返回 false。
     */
    fun startRecording(path: String, format: String): Boolean {
        // Stopping first releases any earlier recorder, so this instance never holds two.
        stopRecording()
        val mediaRecorder = MediaRecorder()
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC)
        if (format == "aac") {
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS)
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
        } else {
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB)
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)
        }
        mediaRecorder.setOutputFile(path)
        try {
            mediaRecorder.prepare()
            mediaRecorder.start()
            recorder = mediaRecorder
            return true
        } catch (e: Exception) {
            mediaRecorder.release()
            return false
        }
    }

    /**
     * 当前音量，0 到 100：上次读取以来的最大振幅换成分贝（0 到 90 dB）再按比例换算；没有在录时为 0。
     */
    fun getVolumeLevel(): Int {
        val amplitude = try {
            recorder?.maxAmplitude ?: 0
        } catch (e: Exception) {
            0
        }
        // Amplitudes of 0 and 1 would give minus infinity or 0 dB, so they return 0 at once.
        if (amplitude <= 1) return 0
        val db = 20 * log10(amplitude.toDouble())
        // Example: amplitude 1000 gives 60 dB and level 66, while 32767 gives about 90.3 dB, which
        // scales to 100.3 and is capped at 100.
        return (db * 100 / 90).toInt().coerceIn(0, 100)
    }

    /** 停止录音并把文件写完；没有在录时什么也不做。 */
    fun stopRecording() {
        val mediaRecorder = recorder ?: return
        // The field is cleared before stop, so an exception from stop still leaves no recorder
        // behind.
        recorder = null
        try {
            mediaRecorder.stop()
        } catch (e: Exception) {
            // 刚开始就停止时 MediaRecorder 会抛异常，文件不可用，调用方按时长判断
        }
        mediaRecorder.release()
    }

    companion object {
        /** 共用的录音器，第一次用时由调用方创建。 */
        var instance: AudioRecorder? = null
    }
}
