/*
 * Saves the chosen class-hour count into the row map as "classHours" and redraws that row, offset
 * by the adapter's header count.
 */
package app.classmanager.callback

import app.callback.OnStringIntListener
import app.util2.putValue
import com.telriro.teacher.ui.classManager.activity.AddAbsenceMakeUpRecordActivity2

//课时数选择回调

class ClassHoursCallback(private val activity: AddAbsenceMakeUpRecordActivity2,private val position: Int): OnStringIntListener {
    override fun onResult(value: String?, index: Int) {
        activity.adapter?.getItem(position)?.let {
            val item = (it as Map<String,Any?>)
            // Only the number is stored: "2课时" becomes "2", and a null value falls back to "1".
            item.putValue("classHours", (value ?: "1课时").removeSuffix("课时"))
        }

        activity.adapter?.let { it.notifyItemChanged(position + it.headerLayoutCount) }
    }
}
