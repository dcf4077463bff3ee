package app.presenter2

import android.app.Activity
import android.widget.Toast
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils
import java.util.LinkedList

// 前后台切换提示
 class ForegroundToastListener : Utils.OnAppStatusChangedListener {
    override fun onForeground(activity: Activity) {
        LogUtils.d("APP onForeground")
    }

    override fun onBackground(activity: Activity) {
        // The cast throws if s_2.d() returns anything but a LinkedList. With more than one entry,
        // the toast uses the application context. Otherwise it shows only while the activity from
        // ActivityUtils.b() is neither finishing nor destroyed.
        if ((ActivityUtils.getActivityList() as LinkedList<*>).size > 1) {
            Toast.makeText(activity.application, "示例教师版已经切换到后台", Toast.LENGTH_SHORT).show()
        } else {
            // 要判断当前界面是否有效
            val mResumedActivity = ActivityUtils.getTopActivity()
            if (mResumedActivity != null && !mResumedActivity.isFinishing() && !mResumedActivity.isDestroyed()) {
                ToastUtils.showLong("示例教师版已经切换到后台")
            }
        }
    }
}
