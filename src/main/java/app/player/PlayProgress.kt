/*
 * Looks up the saved playback position of one video address through the player's helper.
 */
package app.player

import android.content.Context
import com.xiao.nicevideoplayer.NiceUtil

/**
 * 视频的播放进度：播放器（setSavePosition(true)）为该地址保存的位置，单位毫秒，未保存时为 0
 */
object PlayProgress {

    fun getProgress(context: Context, url: String): Long = NiceUtil.getSavedPlayPosition(context, url)
}
