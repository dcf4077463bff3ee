/*
 * Opens the student exchange record screen when invoked as a plain function, for example as a
 * click action from the class manager screen.
 */
package app.classmanager.callback

import android.content.Intent
import com.telriro.teacher.ui.classManager.activity.ClassManagerMainActivity
import com.telriro.teacher.ui.classManager.activity.ClassStudentExchangeRecordActivity

internal class OpenExchangeRecordAction(
    private val activity: ClassManagerMainActivity
) : () -> Unit {
    override fun invoke() {
        activity?.startActivity(Intent(activity, ClassStudentExchangeRecordActivity::class.java))
    }
}
