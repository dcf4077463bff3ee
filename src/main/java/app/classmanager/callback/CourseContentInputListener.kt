/*
 * Applies the text confirmed in the course-content dialog to the activity's content view and
 * readiness flag. It then asks the activity to re-evaluate the submit button.
 */
package app.classmanager.callback

import app.dialog2.InputDialog
import com.telriro.teacher.ui.classManager.activity.AddClassCourseRecordActivity

internal class CourseContentInputListener(
    private val activity: AddClassCourseRecordActivity
) : InputDialog.OnInputConfirmListener {
    override fun onConfirm(dialog: InputDialog?, text: String?) {
        dialog?.dismiss()
        // Null or empty input restores the placeholder prompt, unselects the view and clears
        // timeReady, which keeps that part of the form incomplete.
        if (text.isNullOrEmpty()) {
            activity.courseContentView?.text = "*点击填写上课内容，（例如：标日上册第5课，动词变形）"
            activity.courseContentView?.isSelected = false
            activity.timeReady = false
        } else {
            activity.courseContentView?.text = text
            activity.courseContentView?.isSelected = true
            activity.timeReady = true
        }
        // Runs after both branches, so the submit button always reflects the flag just set.
        AddClassCourseRecordActivity.updateSubmitEnabled(activity)
    }
}
