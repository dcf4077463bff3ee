package app.export

import android.content.Context
import android.content.SharedPreferences
import com.telriro.teacher.base.MyApplication

/**
 * 持有一个值，并共享同一个sharedPreferences实例
 */
class PreferenceValue<T>(name: String, val value: T) {
    companion object {
        /**
         * 使用单例懒加载来延迟创建sharedPreferences
         */
        val sharedPreferences by lazy(PreferencesSupplier.instance)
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
