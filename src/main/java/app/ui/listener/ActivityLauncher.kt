package app.ui.listener

import android.app.Activity
import android.content.Context
import android.content.Intent

/**
 * 打开界面（不带参数）
 */
object ActivityLauncher {

    /** Starts the activity class from context; a context that is not an activity adds NEW_TASK. */
    @JvmStatic
    fun start(context: Context, clazz: Class<out Activity>) {
        val intent = Intent(context, clazz)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
