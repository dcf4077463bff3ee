/*
 * Switches status bar icons between dark and light, using either the standard LIGHT_STATUS_BAR UI
 * flag or vendor window flags reached by reflection. setLightMode and setStatusBarStyle both end
 * in setLightStatusBar. setMiuiStatusBarDarkMode reads a version through a getprop shell call and
 * picks that standard path or a reflected setExtraFlags call. It and setMeizuStatusBarDarkIcon
 * return whether they acted.
 */
package app.export

import android.annotation.TargetApi
import android.app.Activity
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.annotation.RequiresApi
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.LogUtils
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

object StatusBarUtils {
    /** Dark (true) or light status bar icons, as [setLightStatusBar]. */
    @JvmStatic
    fun setLightMode(activity: Activity, dark: Boolean) = setLightStatusBar(dark, activity)

    /** The same as [setLightMode]. */
    @JvmStatic
    fun setStatusBarStyle(activity: Activity, dark: Boolean) = setLightMode(activity, dark)

    /**
     * Sets or clears one bit of a hidden vendor flags field on the window's LayoutParams, then
     * reassigns them so the window applies the change. Returns true only when every reflective
     * step succeeds, and false for a null window or a missing field, since any Exception is
     * swallowed.
     */
    fun setMeizuStatusBarDarkIcon(window: Window?, dark: Boolean): Boolean {
        var result = false
        if (window != null) {
            try {
                val lp = window.attributes
                val darkFlag =
                    WindowManager.LayoutParams::class.java.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON")
                val meizuFlags =
                    WindowManager.LayoutParams::class.java.getDeclaredField("meizuFlags")
                darkFlag.isAccessible = true
                meizuFlags.isAccessible = true
                // The bit comes from a static field, hence the null receiver; the flags word is
                // read from this window's own LayoutParams.
                val bit = darkFlag.getInt(null)
                var value = meizuFlags.getInt(lp)
                value = if (dark) {
                    value or bit
                } else {
                    value and bit.inv()
                }
                meizuFlags.setInt(lp, value)
                window.attributes = lp
                result = true
            } catch (ignored: Exception) {
            }
        }
        return result
    }

    /**
     * 设置状态栏图标的深浅模式。
     *
     * @param activity 需要设置的activity
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    @TargetApi(Build.VERSION_CODES.M)
    fun setLightStatusBar(dark: Boolean, activity: Activity) {
        val window = activity.window
        if (dark) {
            // Dark replaces the whole visibility with LAYOUT_FULLSCREEN plus LIGHT_STATUS_BAR,
            // dropping any other flags. The comparison skips the write only when the value already
            // equals exactly that pair.
            if (window.decorView.systemUiVisibility != View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) {
                window.decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        } else {
            val systemUiVisibility = window.decorView.systemUiVisibility
            // Light clears just LIGHT_STATUS_BAR and keeps the other flags, including
            // LAYOUT_FULLSCREEN left by the dark branch.
            window.decorView.systemUiVisibility = systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
    }

    /**
     * Does nothing and returns false unless Build.MANUFACTURER matches the literal exactly, case
     * included. Otherwise it returns true even when the reflective path below fails.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    @TargetApi(Build.VERSION_CODES.M)
    fun setMiuiStatusBarDarkMode(darkmode: Boolean, activity: Activity): Boolean {
        val manufacturer = Build.MANUFACTURER
        if (TextUtils.equals(manufacturer, "Xiaomi")) {
            // 读取MIUI版本名
            var reader: BufferedReader? = null
            var miuiVersionName: String? = null
            var process: Process? = null
            try {
                // Reads only the first output line. The finally block closes the reader and
                // destroys the process whether or not an IOException occurred.
                process = Runtime.getRuntime().exec("getprop ro.miui.ui.version.name")
                reader = BufferedReader(
                    InputStreamReader(process.inputStream), 1024
                )
                val line: String = reader.readLine()
                reader.close()
                miuiVersionName = line
            } catch (e: IOException) {
                LogUtils.e("Unable to read sysprop ro.miui.ui.version.name")
            } finally {
                if (reader != null) {
                    try {
                        reader.close()
                    } catch (e: IOException) {
                        LogUtils.e("Exception while closing InputStream$e")
                    }
                }
                process?.destroy()
            }
            var miuiVersionCode = -1
            if (miuiVersionName != null) {
                try {
                    // Drops the first character and parses the rest, so "V9" gives 9; an
                    // unparsable remainder keeps -1.
                    miuiVersionCode = miuiVersionName.substring(1).toInt()
                } catch (e: Exception) {
                    LogUtils.e("get miui version code error, version : $miuiVersionName") // miui ver >= miui 9 使用新方案设置
                }
            }

            // Codes of 9 or more use setLightStatusBar, while lower codes and the unread -1 use
            // the reflected setExtraFlags call.
            if (miuiVersionCode >= 9) {
                setLightStatusBar(darkmode, activity)
            } else {
                val clazz: Class<*> = activity.window.javaClass
                try {
                    val layoutParams =
                        Class.forName("android.view.MiuiWindowManager\$LayoutParams")
                    val field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE")
                    // For a static field getInt ignores its argument, so passing the Class object
                    // works.
                    val darkModeFlag = field.getInt(layoutParams)
                    val extraFlagField = clazz.getMethod(
                        "setExtraFlags", *arrayOf(
                            Int::class.javaPrimitiveType!!,
                            Int::class.javaPrimitiveType!!
                        )
                    )
                    if (darkmode) {
                        extraFlagField.invoke(activity.window, darkModeFlag, darkModeFlag)
                    } else {
                        extraFlagField.invoke(activity.window, 0, darkModeFlag)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return true
        }
        return false
    }

    /**
     * Height of the status bar in pixels.
     */
    fun getStatusBarHeight(): Int = BarUtils.getStatusBarHeight()
}
