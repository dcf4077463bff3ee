package com.telriro.teacher.ui.classManager.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import apiserver.ApiStore
import com.blankj.utilcode.util.Utils
import com.telriro.teacher.R
import com.telriro.teacher.testing.ApiServerRule
import com.telriro.teacher.view.dialog.DoubleShowToastDialog
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.telriro.teacher.testing.idle
import com.telriro.teacher.testing.latestToast

/**
 * Opens the class screens signed in, the way the app gets there: a password login whose reply the
 * app saves, a class of the teacher's on the server, the class's home (ClassDetailActivity) and
 * its buttons, then the screens' own buttons, rows, popups and dialogs.
 */
object ClassHomeScreens {

    const val PHONE = "13800000001"

    /** A class of [account] in grade "21" (junior middle school, first grade) with [students] (numbers 1, 2, ...). */
    fun addClass(api: ApiServerRule, account: ApiStore.Account, name: String, vararg students: String): ApiStore.SchoolClass {
        val id = "c" + (api.store.classes.size + 1)
        val item = ApiStore.SchoolClass(id, account.id, name, "实验小学", 2, "21", "一年级", 0L, "10000${api.store.classes.size + 1}", 0L)
        api.store.classes.add(item)
        students.forEachIndexed { i, student ->
            api.store.students.add(ApiStore.Student("$id-s${i + 1}", id, student, "${i + 1}", 1))
        }
        return item
    }

    /**
     * Grants the storage permissions, to this test's application and to the one the utilcode
     * library kept from the first test of the run (its permission checks ask that one).
     */
    fun grantStorage() {
        val permissions = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*permissions)
        shadowOf(Utils.getApp()).grantPermissions(*permissions)
    }

    /** Builds the screen [intent] starts (it must be a [T]) and delivers its first load. */
    inline fun <reified T : Activity> open(intent: Intent?): T {
        assertEquals(T::class.java.name, intent?.component?.className)
        return Robolectric.buildActivity(T::class.java, intent).setup().get().also { idle() }
    }

    /** The class's home, as the class list opens it. */
    fun openClassDetail(classId: String): ClassDetailActivity = open(
        Intent(RuntimeEnvironment.getApplication(), ClassDetailActivity::class.java).putExtra("classId", classId)
    )

    /** Taps the button [id] of the class home's header and returns the screen it starts. */
    fun tapHeader(detail: ClassDetailActivity, id: Int): Intent? {
        detail.studentAdapter!!.headerLayout!!.findViewById<View>(id).performClick()
        idle()
        return shadowOf(detail).nextStartedActivity
    }

    /** A student's page, as the student list opens it. */
    fun openStudentDetail(classId: String, student: ApiStore.Student): ClassStudentDetailActivity = open(
        Intent(RuntimeEnvironment.getApplication(), ClassStudentDetailActivity::class.java)
            .putExtra("classId", classId).putExtra("studentId", student.id).putExtra("studentName", student.name)
    )

    /** Taps view [id] of [activity] and returns the screen it starts. */
    fun tap(activity: Activity, id: Int): Intent? {
        activity.findViewById<View>(id).performClick()
        idle()
        return shadowOf(activity).nextStartedActivity
    }

    /** The popup window shown last. */
    fun latestPopup(): PopupWindow = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow

    /** Taps view [id] of the popup shown last. */
    fun tapPopup(id: Int) {
        latestPopup().contentView.findViewById<View>(id).performClick()
        idle()
    }

    /** Taps the right (confirm) button of the two-button dialog [tag] on [activity]. */
    fun confirmDoubleDialog(activity: FragmentActivity, tag: String) {
        activity.supportFragmentManager.executePendingTransactions()
        val dialog = activity.supportFragmentManager.findFragmentByTag(tag) as DoubleShowToastDialog
        dialog.requireView().findViewById<View>(R.id.tv_toast_right).performClick()
        idle()
    }

    /** Types [text] into the input dialog on screen (app.dialog2.InputDialog) and taps its confirm button. */
    fun typeIntoInputDialog(text: String) {
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        dialog.findViewById<android.widget.EditText>(R.id.et_input).setText(text)
        dialog.findViewById<View>(R.id.tv_input_confirm).performClick()
        idle()
    }

    /** Idles the main looper until [done] holds (requests sent with OkHttp's own threads), at most 10 s. */
    fun waitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(50)
            idle()
        }
        org.junit.Assert.assertTrue("waited 10 s in vain; latest toast: " + latestToast(), done())
    }

    /** The texts of all text views under [view], in layout order. */
    fun textsOf(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { textsOf(view.getChildAt(it)) }
        else -> emptyList()
    }
}
