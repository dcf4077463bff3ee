/*
 * Keeps at most one MediaPlayer. play stops the previous player, prepares the new source
 * asynchronously and starts it once ready. Completion, errors and stop all end in release. release
 * clears mediaPlayer before releasing the player, so a second stop or release finds null and does
 * nothing.
 */
package app.audio

import android.media.AudioAttributes
import android.media.MediaPlayer

/**
 * 音频播放器：用 [MediaPlayer] 播放本地文件或网络地址。
 *
 * [play] 的 position 是调用方自己的标记（列表位置，-1 表示不属于列表），原样交给
 * [PreparedListener.onPrepared] 和 [PlaybackListener.onStop2]，调用方据此更新对应的行。
 * 同一时间只播放一个音频：再次 [play] 会先停止前一个。
 */
class AudioPlayer2(var preparedListener: PreparedListener? = null) {

    /** 开始播放后回调，position 为 [play] 传入的标记。 */
    fun interface PreparedListener {
        fun onPrepared(position: Int)
    }

    /** 播放停止（播完、调用 [stop]、被下一次 [play] 顶掉）后回调。 */
    fun interface PlaybackListener {
        fun onStop2(position: Int)
    }

    /** 加载或播放出错后回调。 */
    fun interface ErrorListener {
        fun onError()
    }

    /** 录音列表、单词录音页实现的开始播放回调，与 [PreparedListener] 相同。 */
    interface PreparedCallback : PreparedListener

    /** 录音列表实现的停止回调，与 [PlaybackListener] 相同。 */
    interface StopCallback : PlaybackListener

    /** 单词录音页实现的停止回调，与 [PlaybackListener] 相同。 */
    interface StopListener : PlaybackListener

    var playbackListener: PlaybackListener? = null
    var errorListener: ErrorListener? = null

    /** 当前的 MediaPlayer，未播放或已停止时为 null。 */
    var mediaPlayer: MediaPlayer? = null

    /** 正在播放；暂停时调用方直接暂停 [mediaPlayer] 并把它置为 false。 */
    var isPlaying = false

    /**
     * -1 until the first play. After a stop it keeps the last value.
     */
    private var position = -1

    /**
     * 播放 [path]；[loop] 为 true 时循环播放，不会播完。
     */
    fun play(path: String?, position: Int, loop: Boolean) {
        // Runs before position is replaced, so the old row is reported. For example, playing row 3
        // and then calling play(path, 5, false) gives onStop2(3) first.
        stop()
        this.position = position
        val player = MediaPlayer()
        mediaPlayer = player
        player.setAudioAttributes(
            AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build()
        )
        player.isLooping = loop
        player.setOnPreparedListener {
            it.start()
            isPlaying = true
            // This reads the play parameter, so it reports the position this call was given.
            preparedListener?.onPrepared(position)
        }
        player.setOnCompletionListener { stop() }
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener.
        player.setOnErrorListener { _, _, _ ->
            fail()
            true
        }
        try {
            player.setDataSource(path)
            player.prepareAsync()
        } catch (e: Exception) {
            fail()
        }
    }

    /** 从暂停处继续播放。 */
    fun resume() {
        mediaPlayer?.let {
            it.start()
            isPlaying = true
        }
    }

    /** 停止并释放当前播放，通知 [playbackListener]；没有播放时什么也不做。 */
    fun stop() {
        mediaPlayer ?: return
        release()
        playbackListener?.onStop2(position)
    }

    /** 释放当前播放，不通知监听器（页面销毁时用）。 */
    fun release() {
        val player = mediaPlayer ?: return
        mediaPlayer = null
        isPlaying = false
        player.release()
    }

    private fun fail() {
        stop()
        errorListener?.onError()
    }
}
