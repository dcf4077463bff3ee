/*
 * Looks up the entry at the picked index in activity.levels and reloads records with that entry's
 * "iden" as the level, or -1 when "iden" is absent. Nothing happens if levels or the entry is
 * null.
 */
package app.classmanager.callback

import app.callback.OnStringIntListener
import app.util2.getValueOrDefault
import com.telriro.teacher.ui.classManager.activity.StudentAttendancesRecordActivity

//考勤状态选择弹窗回调

class AttendanceItemCallback(private val activity: StudentAttendancesRecordActivity): OnStringIntListener {
    override fun onResult(value: String?, index: Int) {
        activity.levels?.get(index)?.let {
            val item = it
            val level = (item.getValueOrDefault("iden", -1) as Number).toInt()
            activity.loadRecords(level)
        }
    }
}
