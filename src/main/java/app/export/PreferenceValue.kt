/*
 * Property delegate that keeps each value as a string under name in one private SharedPreferences
 * file. The file is opened lazily on first use and shared by all instances. Reads return the
 * stored string, or value.toString() when the key is absent.
 */
package app.export

import android.content.Context
import android.content.SharedPreferences
import com.telriro.teacher.base.MyApplication
import kotlin.reflect.KProperty

/**
 * 持有一个值，并共享同一个sharedPreferences实例
 */
class PreferenceValue<T>(val name: String, val value: T) {
    companion object {
        /**
         * 使用单例懒加载来延迟创建sharedPreferences
         */
        val sharedPreferences by lazy(PreferencesSupplier.instance)
    }

    /**
     * 读取保存的值（字符串），没有时为默认值 [value]
     */
    @Suppress("UNCHECKED_CAST")
    operator fun getValue(thisRef: Any?, property: KProperty<*>): T =
        sharedPreferences.getString(name, value.toString()) as T

    /**
     * 保存新值
     */
    operator fun setValue(thisRef: Any?, property: KProperty<*>, newValue: T) {
        // apply() writes to disk in the background, while reads through the same preferences see
        // the new string at once.
        sharedPreferences.edit().putString(name, newValue.toString()).apply()
    }

    /**
     * sharedPreferences提供类
     */
    private class PreferencesSupplier : () -> SharedPreferences {
        override fun invoke(): SharedPreferences = MyApplication.getAppContext()
            .getSharedPreferences("kotlin_mvp_file", Context.MODE_PRIVATE)

        companion object {
            val instance = PreferencesSupplier()
        }
    }
}
