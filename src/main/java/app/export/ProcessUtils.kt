/*
 * Finds the current process name and caches it in processName. It tries the SDK 28+ platform API
 * first, then the hidden ActivityThread.currentProcessName by reflection, then a scan of running
 * app processes for this pid.
 */
package app.export

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import android.text.TextUtils

object ProcessUtils {
    var processName: String? = null

    //获取当前进程名
    fun getProcessName(context: Context): String? {
        // Only a non-empty cached name skips the lookups; null or empty triggers them again.
        if (!TextUtils.isEmpty(processName)) {
            return processName
        }

        //1)通过Application的API获取当前进程名
        processName =
            if (Build.VERSION.SDK_INT >= 28) Application.getProcessName() else null

        //2)通过反射ActivityThread获取当前进程名
        if (!TextUtils.isEmpty(processName)) {
            return processName
        }

        try {
            val activityThreadClass =
                Class.forName("android.app.ActivityThread", false, Application::class.java.classLoader)
            val method =
                activityThreadClass.getDeclaredMethod("currentProcessName")
            method.isAccessible = true
            // A non-String result becomes null, and any Throwable, such as a missing method, also
            // leaves null.
            processName = method.invoke(null) as? String
        } catch (e: Throwable) {
            processName = null
            e.printStackTrace()
        }

        if (!TextUtils.isEmpty(processName)) {
            return processName
        }

        //3)通过ActivityManager获取当前进程名
        val myPid = Process.myPid()
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val runningProcesses = am.runningAppProcesses
        var name: String? = null
        if (runningProcesses != null) {
            for (info in runningProcesses) {
                if (info.pid == myPid) {
                    name = info.processName
                    break
                }
            }
        }
        // With no matching pid or a null process list, null is cached, so the next call searches
        // again.
        processName = name
        return name
    }
}
