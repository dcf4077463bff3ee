package capture

import android.graphics.Bitmap
import android.view.View
import com.blankj.utilcode.util.ImageUtils

/**
 * 把视图当前的显示内容画成图片。
 */
object ViewCapture {

    fun toBitmap(view: View?): Bitmap = ImageUtils.view2Bitmap(view)
}
