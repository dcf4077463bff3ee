/*
 * Records one student's work checkbox as workIden in that student's row map: 0 when checked, 1
 * when unchecked. On uncheck it also hides the row's flags background view. It then passes the
 * student id, the new state and the row's adapter position to the adapter's work listener, if one
 * is set.
 */
package app.attendance

import android.view.View
import android.widget.CompoundButton
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.teacher.R
import com.telriro.teacher.ui.classManager.adapter.ClassRecordStudentListAdapter
import app.util2.getValueOrDefault
import app.util2.setVisible

class WorkIdenCheckListener(
    private val item: Map<String, Any?>,
    private val holder: BaseViewHolder,
    private val adapter: ClassRecordStudentListAdapter,
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            (item as MutableMap<String, Any>)["workIden"] = 0
        } else {
            (item as MutableMap<String, Any>)["workIden"] = 1
            // getViewOrNull returns null when this row's layout has no such id, so the hide is
            // skipped instead of throwing.
            val b = holder.getViewOrNull<View>(R.id.flags_bg_layout)
            b?.setVisible(false)
        }
        val l = adapter.workListener
        val sid = item.getValueOrDefault("studentId", "")
        l?.onStudentChecked(sid, isChecked, adapter.positionOf(item))
    }
}
