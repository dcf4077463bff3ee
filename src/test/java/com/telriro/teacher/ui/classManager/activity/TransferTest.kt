/*
 * Tests moving students between classes of two teachers, against an in-process API server.
 * otherClass creates a second teacher with a one-student class, openTransferRecords reaches the
 * records screen from the class manager's menu, and openStudentsToTransfer goes on to the student
 * picker of the first class. Requests are sent through a search for the target class and a confirm
 * dialog, then checked in the store's transfer logs and the out tab. Incoming requests are seeded
 * as logs, then agreed to with a new student number or turned down with a reason.
 */
package com.telriro.teacher.ui.classManager.activity

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import apiserver.ApiStore
import com.telriro.teacher.R
import com.telriro.teacher.testing.ApiServerRule
import com.telriro.teacher.ui.classManager.ClassCanExchangeStudentsActivity
import com.telriro.teacher.ui.classManager.activity.ClassHomeScreens.addClass
import com.telriro.teacher.testing.idle
import com.telriro.teacher.ui.classManager.activity.ClassHomeScreens.textsOf
import com.telriro.teacher.testing.latestToast
import com.telriro.teacher.ui.classManager.activity.ClassHomeScreens.open
import com.telriro.teacher.ui.classManager.activity.ClassHomeScreens.tap
import com.telriro.teacher.ui.classManager.activity.ClassHomeScreens.tapPopup
import com.telriro.teacher.ui.classManager.fragment.ClassStudentTransferInRecordFragment
import com.telriro.teacher.ui.classManager.fragment.ClassStudentTransferOutRecordFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import com.telriro.teacher.testing.row
import com.telriro.teacher.testing.signInWithPassword
import com.telriro.teacher.testing.tapRow

/** Jobs 51 and 52: move students to another teacher's class; review incoming requests. */
@RunWith(RobolectricTestRunner::class)
class TransferTest {

    @get:Rule
    val api = ApiServerRule()

    /** Another teacher's class 二班 with one student, numbered "1". */
    private fun otherClass(): ApiStore.SchoolClass {
        // A second teacher account owns the target class, so the transfer crosses teachers.
        val other = api.store.addAccount("13900000002", "secret2", "李老师")
        return addClass(api, other, "二班", "王五")
    }

    /** The class manager's "+" menu, then its transfer records entry. */
    private fun openTransferRecords(): ClassStudentExchangeRecordActivity {
        // The class manager is built and set up in full before its "+" button is tapped.
        val manager = Robolectric.buildActivity(ClassManagerMainActivity::class.java).setup().get()
        idle()
        manager.findViewById<View>(R.id.rl_btn).performClick()
        idle()
        Thread.sleep(820)
        tapPopup(R.id.tv_current_class)
        // The records screen is the activity that the popup entry starts.
        return open(shadowOf(manager).nextStartedActivity)
    }

    /** The out tab's transfer button, then my first class: the students to pick from. */
    private fun openStudentsToTransfer(): ClassCanExchangeStudentsActivity {
        val records = openTransferRecords()
        // single() requires exactly one out-tab fragment among the screen's fragments.
        val outTab = records.supportFragmentManager.fragments.filterIsInstance<ClassStudentTransferOutRecordFragment>().single()
        Thread.sleep(820)
        outTab.requireView().findViewById<View>(R.id.ll_to_exchange).performClick()
        idle()
        val classes = open<ClassCanTransferOutStudentActivity>(shadowOf(records).nextStartedActivity)
        // Row 0 is the class whose students are listed next.
        tapRow(classes.findViewById(R.id.rcv), 0)
        return open(shadowOf(classes).nextStartedActivity)
    }

    @Test
    fun transferAStudentToAnotherClass() {
        val account = signInWithPassword(api)
        val mine = addClass(api, account, "一班", "张三", "李四")
        val target = otherClass()
        val students = openStudentsToTransfer()
        // A search by student number finds 李四; clearing it shows both again.
        val keyword = students.findViewById<EditText>(R.id.edt_search_input)
        keyword.setText("2")
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idle()
        // Only the student numbered "2" matches.
        assertEquals(1, students.findViewById<RecyclerView>(R.id.rcv).adapter!!.itemCount)
        keyword.setText("")
        idle()
        // With the list back in full, row 0 is the student whose id ends in "-s1", as the log
        // check below expects.
        tapRow(students.findViewById(R.id.rcv), 0)
        // The next step is enabled once a student is checked.
        assertTrue(students.findViewById<View>(R.id.rtv_next_step).isEnabled)
        Thread.sleep(820)
        val search = open<ClassCanTransferInStudentActivity>(tap(students, R.id.rtv_next_step))
        val input = search.findViewById<EditText>(R.id.edt_search_input)
        // The target class is found by its name.
        input.setText("二班")
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idle()
        Thread.sleep(820)
        tapRow(search.findViewById(R.id.rcv), 0)
        // Attaches the confirm dialog fragment so that it can be found by its tag.
        search.supportFragmentManager.executePendingTransactions()
        val dialog = search.supportFragmentManager.findFragmentByTag("submitTipsDialog") as DialogFragment
        Thread.sleep(820)
        dialog.requireView().findViewById<View>(R.id.rtv_transfer_confirm).performClick()
        idle()

        assertEquals("学员转班申请提交成功!", latestToast())
        val log = api.store.transferLogs.single()
        // The log records the source class, the target class and the student, in that order.
        assertEquals(listOf(mine.id, target.id, "${mine.id}-s1"), listOf(log.fromClassId, log.toClassId, log.studentId))
        // The out tab lists my request.
        val again = openTransferRecords()
        // The pager is moved to page 1 before the out tab's list is read.
        again.findViewById<ViewPager2>(R.id.vp).currentItem = 1
        idle()
        val outList = again.supportFragmentManager.fragments.filterIsInstance<ClassStudentTransferOutRecordFragment>().single()
        val sent = outList.requireView().findViewById<RecyclerView>(R.id.rcv)
        assertEquals(1, sent.adapter!!.itemCount)
        // The sent request's row names the moved student.
        assertTrue(textsOf(row(sent, 0)).any { it.startsWith("张三") })
    }

    @Test
    fun aStudentCheckedBeforeASearchThatHidesItIsStillTransferred() {
        val account = signInWithPassword(api)
        addClass(api, account, "一班", "张三", "李四")
        val students = openStudentsToTransfer()
        tapRow(students.findViewById(R.id.rcv), 0)
        // A search by 李四's number hides 张三, who stays checked; 李四 is checked too.
        val keyword = students.findViewById<EditText>(R.id.edt_search_input)
        keyword.setText("2")
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idle()
        // Row 0 of the filtered list is the one match; it is checked in addition to the first
        // pick.
        tapRow(students.findViewById(R.id.rcv), 0)
        Thread.sleep(820)
        // The next step's intent carries the picked students as the "studentListJson" extra; both
        // must be in it.
        val picked = tap(students, R.id.rtv_next_step)!!.getStringExtra("studentListJson")!!
        assertTrue(picked, picked.contains("张三") && picked.contains("李四"))
    }

    @Test
    fun agreeToOneIncomingStudentAndTurnDownAnother() {
        val account = signInWithPassword(api)
        val mine = addClass(api, account, "一班", "张三")
        val from = otherClass()
        // The only student of the other class, numbered "1", the same number as the one student in
        // my class.
        val mover = api.store.students.single { it.classId == from.id }
        // log1 (2L) shows in row 0 and log2 (1L) in row 1, as the asserts below expect.
        api.store.transferLogs.add(ApiStore.TransferLog("log1", mover.id, from.id, mine.id, 2L))
        api.store.students.add(ApiStore.Student("s-other", from.id, "赵六", "2", 2))
        api.store.transferLogs.add(ApiStore.TransferLog("log2", "s-other", from.id, mine.id, 1L))

        val records = openTransferRecords()
        val inTab = records.supportFragmentManager.fragments.filterIsInstance<ClassStudentTransferInRecordFragment>().single()
        val rcv = inTab.requireView().findViewById<RecyclerView>(R.id.rcv)
        assertTrue(textsOf(row(rcv, 0)).any { it.startsWith("王五") })
        // My class already has number 1: a new number is asked for.
        row(rcv, 0).findViewById<View>(R.id.tv_exchange).performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        // The new number must not clash with my class's "1".
        dialog.findViewById<EditText>(R.id.et_input).setText("2")
        dialog.findViewById<View>(R.id.tv_dialog_confirm).performClick()
        idle()

        // Agreeing sets the first log's status to 0, moves the student into my class and gives it
        // the number typed.
        assertEquals(0, api.store.transferLogs.first().status)
        assertEquals(mine.id, mover.classId)
        assertEquals("2", mover.studentNo)

        // The second request is turned down with a reason, which its row then shows.
        row(rcv, 1).findViewById<View>(R.id.tv_reject).performClick()
        idle()
        val reject = ShadowDialog.getLatestDialog()
        reject.findViewById<EditText>(R.id.et_input).setText("班级已满")
        reject.findViewById<View>(R.id.tv_dialog_confirm).performClick()
        idle()
        val refused = api.store.transferLogs.single { it.id == "log2" }
        // Turning down sets status -1 and stores the reason as rejectDesc.
        assertEquals(-1, refused.status)
        assertEquals("班级已满", refused.rejectDesc)
        // The row's texts are the failure message, so a missing reason shows what the row held.
        assertTrue(textsOf(row(rcv, 1)).toString(), textsOf(row(rcv, 1)).any { it.contains("班级已满") })
    }
}
