/*
 * Opens the add absence make-up record screen for one student once a launched screen returns. It
 * runs only when the result is RESULT_OK and carries a "dataMap" JSON extra. It reads the
 * student's id, name and number from that map and passes them, along with the host activity's
 * classId, as extras to AddAbsenceMakeUpRecordActivity2.
 */
package app.classmanager.callback

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.telriro.teacher.ui.classManager.activity.AddAbsenceMakeUpRecordActivity2
import com.telriro.teacher.ui.classManager.activity.ClassAbsenceMakeUpRecordActivity2
import json.JsonUtils
import app.util2.getValueOrDefault

class AbsenceResultCallback(
    private val activity: ClassAbsenceMakeUpRecordActivity2
) : ActivityResultCallback<ActivityResult> {

    override fun onActivityResult(result: ActivityResult) {
        if (result.getResultCode() != Activity.RESULT_OK) {
            return
        }
        val data = result.getData()
        val dataMapText = data?.getStringExtra("dataMap")
        if (dataMapText == null) {
            return
        }
        // Missing keys fall back to an empty string, so the next screen always gets all three
        // extras; a map holding only studentId yields empty name and number.
        val dataMap = JsonUtils.parseMap(dataMapText) as Map<String, Any>
        val classId = activity.classId
        val studentId = dataMap.getValueOrDefault("studentId", "")
        val studentName = dataMap.getValueOrDefault("studentName", "")
        val studentNo = dataMap.getValueOrDefault("studentNo", "")
        val intent = Intent(activity, AddAbsenceMakeUpRecordActivity2::class.java)
        intent.putExtra("classId", classId)
        intent.putExtra("studentId", studentId)
        intent.putExtra("studentName", studentName)
        intent.putExtra("studentNo", studentNo)
        activity.startActivity(intent)
    }
}
