package app.dialog3

import android.app.Activity
import android.content.Context
import android.content.Intent

/**
 * Intents that open a screen with one string extra
 */
object IntentFactory {

    /** An intent for [clazz] carrying [value] under [key]. */
    @JvmStatic
    fun create(context: Context, clazz: Class<out Activity>, key: String, value: String?): Intent =
        Intent(context, clazz).putExtra(key, value)

    /** Same as [create], under the name some screens use. */
    @JvmStatic
    fun createIntent(context: Context, clazz: Class<out Activity>, key: String, value: String?): Intent =
        create(context, clazz, key, value)
}
