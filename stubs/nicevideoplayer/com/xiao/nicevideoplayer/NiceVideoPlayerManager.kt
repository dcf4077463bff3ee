// Stand-in for NiceVideoPlayer (com.xiao.nicevideoplayer, not served): keeps the one player that
// plays, so that starting another releases it.
package com.xiao.nicevideoplayer

/**
 * The shared holder of the current player, from [instance].
 */
class NiceVideoPlayerManager private constructor() {

    private var current: NiceVideoPlayer? = null

    /** The current player; setting another one releases the one held before. */
    var currentNiceVideoPlayer: NiceVideoPlayer?
        get() = current
        set(value) {
            if (current !== value) {
                releaseNiceVideoPlayer()
                current = value
            }
        }

    /** Releases the current player and forgets it. */
    fun releaseNiceVideoPlayer() {
        val player = current
        current = null
        player?.release()
    }

    companion object {
        private val manager by lazy { NiceVideoPlayerManager() }

        @JvmStatic
        fun instance(): NiceVideoPlayerManager = manager
    }
}
