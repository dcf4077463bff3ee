package app.dialog4

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.res.ResourcesCompat
import com.telriro.teacher.base.MyApplication

/**
 * 按资源 id 取颜色
 */
object ColorResolver {

    @JvmStatic
    @ColorInt
    fun getColor(@ColorRes id: Int): Int = ResourcesCompat.getColor(MyApplication.getAppContext().resources, id, null)

    // The screens ask for it under these names too; each one is [getColor].
    @JvmStatic
    @ColorInt
    fun resolveColor(@ColorRes id: Int): Int = getColor(id)

    @JvmStatic
    @ColorInt
    fun resolve(@ColorRes id: Int): Int = getColor(id)
}
