/*
 * Records the picked attendance status on a row and redraws the row. It then opens the remark
 * dialog, filled with the row's current remark, and checks again whether submit is enabled.
 */
package app.classmanager.callback

import app.callback.OnStringIntListener
import app.util2.getValueOrDefault
import com.telriro.teacher.ui.classManager.activity.AddAbsenceMakeUpRecordActivity2

//考勤状态弹窗回调

class AttendanceChooseCallback(private val activity: AddAbsenceMakeUpRecordActivity2, private val position: Int,val strList: ArrayList<String>): OnStringIntListener {
    override fun onResult(value: String?, index: Int) {
        val tempMap = activity.adapter?.getItem(position) as HashMap<String, Any?>?
        tempMap?.put("attendanceIden", index + 1)

        // 有头布局时位置需后移一位
        activity.adapter?.let {
            it.notifyItemChanged((if (it.hasHeaderLayout()) 1 else 0) + position)
        }

        val remark = tempMap?.getValueOrDefault("remark", "")
        // The dialog gets the label at the same index in strList, so strList has to list the
        // options in the order they were shown.
        activity.showRemarkDialog(position, strList[index], remark)
        activity.updateSubmitEnabled()
    }
}
