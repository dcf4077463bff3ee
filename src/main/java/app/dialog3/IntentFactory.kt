package app.dialog3

import android.content.Context
import android.content.Intent

/**
 * 建打开某个页面的 Intent。
 */
object IntentFactory {
    /**
     * 打开 [cls] 的 Intent，带一个字符串参数 [key] = [value]。
     */
    @JvmStatic
    fun create(context: Context, cls: Class<*>, key: String, value: String?): Intent =
        Intent(context, cls).putExtra(key, value)
}
