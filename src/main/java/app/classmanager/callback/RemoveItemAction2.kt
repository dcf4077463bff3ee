/*
 * Removes one row from the file-upload list and then lets the activity recompute its upload state.
 */
package app.classmanager.callback

import com.telriro.teacher.ui.classManager.activity.AddClassFileUploadActivity

internal class RemoveItemAction2(
    private val activity: AddClassFileUploadActivity,
    private val position: Int
) : () -> Unit {
    override fun invoke() {
        // The position is fixed when the action is built, so it removes whatever row sits there at
        // invoke time.
        activity.adapter?.removeAt(position)
        activity.updateUploadState()
    }
}
