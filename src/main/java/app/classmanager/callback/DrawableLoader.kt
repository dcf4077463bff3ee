package app.classmanager.callback

import android.content.res.Resources
import android.graphics.drawable.Drawable
import androidx.core.content.res.ResourcesCompat
import com.telriro.teacher.base.MyApplication

/**
 * 按资源 id 取图片（drawable 或 mipmap），取不到时为 null
 */
object DrawableLoader {

    @JvmStatic
    fun loadDrawable(resId: Int, theme: Resources.Theme?): Drawable? = try {
        ResourcesCompat.getDrawable(MyApplication.getAppContext().resources, resId, theme)
    } catch (e: Resources.NotFoundException) {
        null
    }

    // The screens ask for it under these names too; each one is [loadDrawable].
    @JvmStatic
    fun load(resId: Int, theme: Resources.Theme?): Drawable? = loadDrawable(resId, theme)

    @JvmStatic
    fun getDrawable(resId: Int, theme: Resources.Theme?): Drawable? = loadDrawable(resId, theme)
}

/** The plain-call form of [DrawableLoader.loadDrawable]. */
fun loadDrawable(resId: Int, theme: Resources.Theme?): Drawable? = DrawableLoader.loadDrawable(resId, theme)
