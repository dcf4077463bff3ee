/*
 * Turns a color resource id into its color value through the application context, so callers need
 * no Context of their own. All three methods return the same value.
 */
package app.dialog4

import androidx.annotation.ColorRes
import androidx.core.content.res.ResourcesCompat
import com.telriro.teacher.base.MyApplication

/**
 * 颜色资源对应的颜色值
 */
object ColorResolver {

    @JvmStatic
    fun getColor(@ColorRes id: Int): Int =
        ResourcesCompat.getColor(MyApplication.getAppContext().resources, id, null)

    /** The same as [getColor]. */
    @JvmStatic
    fun resolve(@ColorRes id: Int): Int = getColor(id)

    /** The same as [getColor]. */
    @JvmStatic
    fun resolveColor(@ColorRes id: Int): Int = getColor(id)
}
