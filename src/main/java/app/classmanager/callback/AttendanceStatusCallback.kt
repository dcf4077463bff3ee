/*
 * Applies an attendance choice to one list row. The row map gets the chosen index, and that row is
 * redrawn, shifted by one when the adapter has a header. Any choice other than the first also
 * opens the remark dialog. The submit button is re-evaluated last.
 */
package app.classmanager.callback

import app.listener.OnSelectListener
import app.util2.getValueOrDefault
import com.telriro.teacher.ui.classManager.activity.AddAbsenceMakeUpRecordActivity

class AttendanceStatusCallback(
    private val activity: AddAbsenceMakeUpRecordActivity,
    private val position: Int,
    private val attendanceOptions: ArrayList<String>
) : OnSelectListener {

    override fun onResult(text: String?, index: Int) {
        val dataMap = activity.adapter?.getItem(position) as HashMap<String, Any?>?
        dataMap?.put("attendanceIden", index)

        // 刷新特定项，不影响其他项的状态
        activity.adapter?.notifyItemChanged(position + (if (activity.adapter?.hasHeaderLayout() == true) 1 else 0))

        // Index 0 opens no dialog. Any other index asks for a remark, prefilled with the row's
        // current remark or an empty string.
        if (index != 0) {
            val remark = dataMap?.let { getValueOrDefault(it, "remark", "") }
            activity.showRemarkDialog(position, attendanceOptions[index], remark)
        }

        AddAbsenceMakeUpRecordActivity.updateSubmitButtonState(activity)
    }
}
