/*
 * Ties a check box to the edit mode of the activity's student list. The adapter is redrawn only
 * when its mode actually changes, while the note and works count views are shown or hidden to
 * match the box on every call.
 */
package app.classmanager.callback

import android.widget.CompoundButton
import app.util2.setVisible
import com.telriro.teacher.ui.classManager.activity.AddClassCourseRecordActivity

class SelectAllCheckedListener(
    private val activity: AddClassCourseRecordActivity
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        val studentAdapter = activity.studentAdapter
        if (studentAdapter != null && studentAdapter.editMode != isChecked) {
            studentAdapter.editMode = isChecked
            studentAdapter.notifyDataSetChanged()
        }
        activity.noteView?.setVisible(isChecked)
        activity.worksCountView?.setVisible(isChecked)
    }
}
