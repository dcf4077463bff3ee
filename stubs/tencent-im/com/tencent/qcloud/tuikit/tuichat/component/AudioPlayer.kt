// Stand-in for TUIKit's TUIChat (com.tencent.qcloud.tuikit.tuichat): the player of voice messages.
package com.tencent.qcloud.tuikit.tuichat.component

/**
 * Plays voice messages. The stand-in's chat has no voice messages, so there is never a playback to
 * stop.
 */
class AudioPlayer private constructor() {

    /** Stops the voice message playing, if any. */
    fun stopPlay() {}

    companion object {
        private val instance = AudioPlayer()

        @JvmStatic
        fun getInstance(): AudioPlayer = instance
    }
}
