// Stand-in for NiceVideoPlayer's NiceUtil (com.xiao.nicevideoplayer, not served): the saved play
// positions, one per video URL, that a player with setSavePosition(true) stores and resumes from.
package com.xiao.nicevideoplayer

import android.content.Context

object NiceUtil {

    private fun positions(context: Context) =
        context.getSharedPreferences("nice_video_player_positions", Context.MODE_PRIVATE)

    /** Stores [position] (milliseconds) as the saved position of [url]. */
    @JvmStatic
    fun savePlayPosition(context: Context, url: String?, position: Long) {
        positions(context).edit().putLong(url, position).apply()
    }

    /** The saved position of [url] in milliseconds, 0 when none is saved. */
    @JvmStatic
    fun getSavedPlayPosition(context: Context, url: String?): Long = positions(context).getLong(url, 0)
}
