package app.classmanager.callback

import android.content.res.Resources
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.core.content.res.ResourcesCompat
import com.telriro.teacher.base.MyApplication

/**
 * 加载应用资源中的图片（drawable / mipmap）
 */
object DrawableLoader {

    /**
     * The drawable with the given id, styled with theme (null: no theme); null when the id names
     * no drawable.
     */
    @JvmStatic
    fun load(@DrawableRes id: Int, theme: Resources.Theme?): Drawable? = try {
        ResourcesCompat.getDrawable(MyApplication.getAppContext().resources, id, theme)
    } catch (e: Resources.NotFoundException) {
        null
    }

    /** The same as [load]. */
    @JvmStatic
    fun loadDrawable(@DrawableRes id: Int, theme: Resources.Theme?): Drawable? = load(id, theme)

    /** The same as [load]. */
    @JvmStatic
    fun getDrawable(@DrawableRes id: Int, theme: Resources.Theme?): Drawable? = load(id, theme)
}

/** The plain-call form of [DrawableLoader.load]. */
fun loadDrawable(@DrawableRes id: Int, theme: Resources.Theme?): Drawable? = DrawableLoader.load(id, theme)
