/*
 * Removes the row at the stored position, then checks whether submit is enabled against the
 * shortened list.
 */
package app.classmanager.callback

import com.telriro.teacher.ui.classManager.activity.AddAbsenceMakeUpRecordActivity2

//删除条目后刷新提交状态

class RefreshAfterRemoveAction(val activity: AddAbsenceMakeUpRecordActivity2, val position: Int): () -> Unit {
    override fun invoke() {
        activity.adapter?.removeAt(position)
        activity.updateSubmitEnabled()
    }
}
