/*
 * Receives a student chosen on another screen as a JSON map in the dataMap extra. It adds the
 * student to the adapter unless a row with the same studentId already exists, in which case it
 * logs and toasts.
 */
package app.classmanager.callback

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import app.json.JsonUtils
import app.util2.getValueOrDefault
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.LogUtils
import com.telriro.teacher.ui.classManager.activity.AddAbsenceMakeUpRecordActivity

class StudentSelectResultCallback(private val activity: AddAbsenceMakeUpRecordActivity) :
    ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        // Results without RESULT_OK, without an Intent or without a dataMap extra are ignored.
        if (result.resultCode == Activity.RESULT_OK) {
            val data: Intent = result.data ?: return

            data.getStringExtra("dataMap")?.let {
                val map = JsonUtils.parseMap(it) as Map<String, Any>

                // 检查列表是否为空
                if (activity.adapter?.data?.isEmpty() == true) {
                    // An empty list cannot hold a duplicate, so the map is added without scanning.
                    activity.adapter?.addData(map)
                    return
                }

                // 检查是否已存在相同studentId的项
                val exists = activity.adapter?.data?.any { existingMap ->
                    getValueOrDefault(map, "studentId", "@") == getValueOrDefault(existingMap, "studentId", "#")
                } ?: false

                // The defaults differ ("@" against "#"), so rows lacking studentId never match.
                // For example, a new map without studentId compared with an old row without one
                // gives "@" versus "#", and the map is added.
                if (!exists) {
                    // 不存在相同的项，可以添加
                    activity.adapter?.addData(map)
                } else {
                    // 存在相同的项，执行相应的操作
                    LogUtils.d("已存在相同的学员!")
                    ToastUtils.showShort("该学员已选择，不必重复!")
                }
            }
        }
    }
}
