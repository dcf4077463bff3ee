package app.dialog4

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.telriro.teacher.base.MyApplication

/**
 * 读取应用资源中的颜色值
 */
object ColorResolver {

    /** The colour value of the colour resource id. */
    @JvmStatic
    @ColorInt
    fun getColor(@ColorRes id: Int): Int = ContextCompat.getColor(MyApplication.getAppContext(), id)

    /** The same as [getColor]. */
    @JvmStatic
    @ColorInt
    fun resolve(@ColorRes id: Int): Int = getColor(id)

    /** The same as [getColor]. */
    @JvmStatic
    @ColorInt
    fun resolveColor(@ColorRes id: Int): Int = getColor(id)
}
