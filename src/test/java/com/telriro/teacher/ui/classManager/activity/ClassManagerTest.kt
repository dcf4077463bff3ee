/*
 * Drives the class list and the create-class flow against the in-memory server of ApiServerRule.
 * Each test signs in with signInWithPassword and seeds api.store directly, then makes the real
 * taps and takes each started screen with next. idle lets queued main-thread work and server
 * replies run before the test reads any view. Each test checks both what the screens show and what
 * the server store kept, so the UI and the stored data must agree.
 */
package com.telriro.teacher.ui.classManager.activity

import android.view.View
import android.widget.EditText
import android.widget.ListView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.recyclerview.widget.RecyclerView
import com.classic.common.MultipleStatusView
import com.telriro.teacher.R
import com.telriro.teacher.testing.ApiServerRule
import com.telriro.teacher.ui.classManager.activity.ClassScreens.addClass
import com.telriro.teacher.testing.idle
import com.telriro.teacher.testing.latestToast
import com.telriro.teacher.ui.classManager.activity.ClassScreens.next
import com.telriro.teacher.ui.classManager.activity.ClassScreens.openClassManager
import com.telriro.teacher.ui.classManager.activity.ClassScreens.pauseBetweenTaps
import com.telriro.teacher.ui.classManager.activity.ClassScreens.viewWithText
import com.telriro.teacher.ui.login.activity.LoginActivity
import com.telriro.teacher.view.dialog.DoubleShowToastDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import com.telriro.teacher.testing.rowText
import com.telriro.teacher.testing.signInWithPassword
import com.telriro.teacher.testing.tapRow

/** My classes (home tile 6): the list, and creating a class with its first students. */
@RunWith(RobolectricTestRunner::class)
class ClassManagerTest {

    /**
     * JUnit builds a new test instance for every test method, and so a new ApiServerRule for each
     * test.
     */
    @get:Rule
    val api = ApiServerRule()

    @Test
    fun myClassesAreListedAndARowOpensTheClass() {
        val me = signInWithPassword(api)
        addClass(api, me, "三年级一班", "张三" to "01", "李四" to "02")
        // A second teacher gets a class of their own, so the test can show that the list leaves
        // out other accounts' classes: exactly one row is expected.
        val other = api.store.addAccount("13800000002", "x", "赵老师")
        addClass(api, other, "别人的班")

        val list = openClassManager()
        val rcv = list.findViewById<RecyclerView>(R.id.rcv)
        assertEquals(1, rcv.adapter!!.itemCount)
        assertEquals("三年级一班", rowText(rcv, 0, R.id.tv_class_name))
        assertEquals("学员数：2", rowText(rcv, 0, R.id.tv_count))
        // The assertions expect the first class added to carry id c1 and class number 100001; the
        // tapped row must pass c1 as the classId extra.
        assertEquals("班级ID：100001", rowText(rcv, 0, R.id.tv_id))
        tapRow(rcv, 0)
        assertEquals("c1", shadowOf(list).nextStartedActivity.getStringExtra("classId"))
    }

    @Test
    fun noClassesShowsTheEmptyViewAndAnExpiredSessionGoesToLogin() {
        signInWithPassword(api)
        val list = openClassManager()
        // With no classes on the server, the status view is expected to show its empty state
        // rather than an empty list.
        assertEquals(MultipleStatusView.STATUS_EMPTY, list.findViewById<MultipleStatusView>(R.id.multiple_status_view).viewStatus)

        // Clearing the server's sessions makes the app's saved token unknown. The next list
        // request is therefore refused, and the list screen is expected to start LoginActivity.
        api.store.sessions.clear()
        list.requestClassList()
        idle()
        assertEquals(LoginActivity::class.java.name, shadowOf(list).nextStartedActivity.component?.className)
    }

    @Test
    fun aClassIsCreatedWithItsStudents() {
        signInWithPassword(api)
        val list = openClassManager()
        // rl_btn opens the popup menu, and its tv_object_class entry starts
        // CreateClassMainActivity, which next then takes.
        list.findViewById<View>(R.id.rl_btn).performClick()
        list.popupMenu!!.contentView.findViewById<View>(R.id.tv_object_class).performClick()
        val create = next<CreateClassMainActivity>(list)

        create.findViewById<EditText>(R.id.edt_school_name).setText("实验小学")
        create.findViewById<EditText>(R.id.edt_classes_name).setText("一班")
        // Index 1 of the class-type spinner is chosen; idle lets the selection listener's work run
        // before the graduation picker opens.
        create.findViewById<AppCompatSpinner>(R.id.spinner_class_type).setSelection(1)
        idle()
        // The graduation month: the picker opens on this month, outside the stage, so the server
        // offers the grades to choose from.
        create.findViewById<View>(R.id.ll_graduate_time).performClick()
        viewWithText(create.datePicker!!.contentView, "确定")!!.performClick()
        idle()
        // The grade list inside the dialog shown last is looked up by its numeric view id, used as
        // it stands.
        val grades = ShadowDialog.getLatestDialog().findViewById<ListView>(2131297009)
        // If the ListView has not laid out its rows yet, getChildAt returns null, and the row view
        // is built from the adapter instead. Either way performItemClick receives position 1, the
        // second grade offered.
        grades.performItemClick(grades.getChildAt(1) ?: grades.adapter.getView(1, null, grades), 1, 1)
        idle()
        assertTrue(create.findViewById<View>(R.id.rtv_next).isEnabled)
        // The enabled next button shows that school, class name and grade are all set. The summary
        // is expected to begin with name, school and grade joined by dashes.
        assertTrue(create.findViewById<android.widget.TextView>(R.id.tv_name_detail).text.startsWith("一班-实验小学-初中二年级"))

        create.findViewById<View>(R.id.rtv_next).performClick()
        val students = next<AddStudentActivity>(create)
        // The second entry repeats number 01 and is expected to be refused with the
        // duplicate-number toast, so only two of the three entries are added.
        for ((name, no) in listOf("张三" to "01", "李四" to "01", "李四" to "02")) {
            students.nameEdit!!.setText(name)
            students.numberEdit!!.setText(no)
            students.saveButton!!.performClick()
        }
        assertEquals("学号重复，请重新输入！", latestToast())
        assertEquals("已添加学员数：2", students.addedCountView!!.text.toString())

        pauseBetweenTaps()
        students.findViewById<View>(R.id.rl_btn).performClick()
        // Pending fragment transactions are run first so that the submitTips dialog can be found;
        // its right button then submits the class.
        students.supportFragmentManager.executePendingTransactions()
        (students.supportFragmentManager.findFragmentByTag("submitTips") as DoubleShowToastDialog)
            .requireView().findViewById<View>(R.id.tv_toast_right).performClick()
        idle()

        // single() fails the test unless exactly one class was created on the server.
        val created = api.store.classes.single()
        assertEquals("一班", created.className)
        // The second grade offered is expected to be saved as level 22, matching the 初中二年级 shown
        // in the summary.
        assertEquals("22", created.levelIden)
        assertEquals(listOf("张三", "李四"), api.store.students.map { it.name })
        val done = next<CreateClassSuccessActivity>(students)
        assertEquals("学员数：2人", done.findViewById<android.widget.TextView>(R.id.tv_student_count).text.toString())
        // The class list hears of the new class and loads again.
        assertEquals(1, list.findViewById<RecyclerView>(R.id.rcv).adapter!!.itemCount)
    }
}
