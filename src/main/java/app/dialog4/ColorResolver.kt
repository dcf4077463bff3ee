package app.dialog4

import androidx.core.content.ContextCompat
import com.telriro.teacher.base.MyApplication

/**
 * 按资源 id 取颜色。
 */
object ColorResolver {
    /** 颜色资源 [id] 的颜色值。 */
    @JvmStatic
    fun getColor(id: Int): Int = ContextCompat.getColor(MyApplication.getAppContext(), id)
}
