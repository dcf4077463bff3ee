package app.prefs

import android.content.SharedPreferences
import com.telriro.teacher.base.MyApplication

/**
 * One SharedPreferences file of the app, opened by name and mode.
 */
class SettingsPresenter private constructor(val sharedPreferences: SharedPreferences) {
    companion object {
        @JvmStatic
        fun getInstance(name: String, mode: Int) =
            SettingsPresenter(MyApplication.getAppContext().getSharedPreferences(name, mode))
    }
}
