/*
 * Writes the picked option's index into the row map under "workIden", redraws that row, and then
 * asks the activity to check again whether submit is allowed.
 */
package app.classmanager.callback

import app.callback.OnStringIntListener
import com.telriro.teacher.ui.classManager.activity.AddAbsenceMakeUpRecordActivity

//缺交作业身份选择回调

class AbsenceWorkIdenCallback(val activity: AddAbsenceMakeUpRecordActivity,val position: Int): OnStringIntListener {
    override fun onResult(value: String?, index: Int) {
        activity.adapter?.getItem(position)?.let {
            val tempMap = (it as HashMap<String, Any?>)
            // The index is stored, not the label text passed as value.
            tempMap.put("workIden", index)
        }

        // 有头布局时位置需后移一位
        activity.adapter?.let {
            it.notifyItemChanged((if (it.hasHeaderLayout()) 1 else 0) + position)
        }

        AddAbsenceMakeUpRecordActivity.updateSubmitButtonState(activity)
    }
}
