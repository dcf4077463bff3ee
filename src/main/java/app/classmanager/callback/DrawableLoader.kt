package app.classmanager.callback

import android.content.res.Resources
import android.graphics.drawable.Drawable
import androidx.core.content.res.ResourcesCompat
import com.telriro.teacher.base.MyApplication

/**
 * 按资源 id 取图片。
 */
object DrawableLoader {
    /**
     * 用应用的资源取 [id] 的图片，[theme] 为 null 时不套主题；取不到时返回 null。
     */
    @JvmStatic
    fun load(id: Int, theme: Resources.Theme?): Drawable? =
        ResourcesCompat.getDrawable(MyApplication.getAppContext().resources, id, theme)

    /** The same as [load]. */
    @JvmStatic
    fun loadDrawable(id: Int, theme: Resources.Theme?): Drawable? = load(id, theme)

    /** The same as [load]. */
    @JvmStatic
    fun getDrawable(id: Int, theme: Resources.Theme?): Drawable? = load(id, theme)
}

/** The plain-call form of [DrawableLoader.load]. */
fun loadDrawable(id: Int, theme: Resources.Theme?): Drawable? = DrawableLoader.load(id, theme)
