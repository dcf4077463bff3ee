package imageviewer

import android.app.Activity

/**
 * 图片查看器所在的界面：[outer] 为显示查看器的 Activity
 */
class ViewerHost(val outer: Activity)
