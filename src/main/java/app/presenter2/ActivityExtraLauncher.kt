package app.presenter2

import android.app.Activity
import android.content.Context
import android.content.Intent

/**
 * 打开界面，并带一个字符串参数
 */
object ActivityExtraLauncher {

    /** Starts the activity class from context with the string extra key = value. */
    @JvmStatic
    fun launch(context: Context, clazz: Class<out Activity>, key: String, value: String?) {
        val intent = Intent(context, clazz).putExtra(key, value)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /** The same as [launch]. */
    @JvmStatic
    fun start(context: Context, clazz: Class<out Activity>, key: String, value: String?) =
        launch(context, clazz, key, value)
}
