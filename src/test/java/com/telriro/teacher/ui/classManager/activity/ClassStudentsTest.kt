/*
 * Drives the class home and student screens end to end against the in-memory server that
 * ApiServerRule holds. Each test signs in, seeds the store, reaches each screen by tapping the
 * previous one, and then checks both the views and the store. openStudent builds on
 * openStudentList, which builds on openClassHome, and each passes its `more` hook down, so data
 * added there exists before the first screen loads. Plain confirm dialogs are answered by tag
 * through ClassScreens.confirm; the two countdown dialogs go through confirmAfterCountdown.
 */
package com.telriro.teacher.ui.classManager.activity

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import com.blankj.utilcode.constant.PermissionConstants
import java.io.File
import android.content.Context
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.classic.common.MultipleStatusView
import com.telriro.teacher.R
import com.telriro.teacher.testing.ApiServerRule
import com.telriro.teacher.ui.classManager.activity.ClassScreens.addClass
import com.telriro.teacher.ui.classManager.activity.ClassScreens.confirm
import com.telriro.teacher.testing.idle
import com.telriro.teacher.testing.latestToast
import com.telriro.teacher.ui.classManager.activity.ClassScreens.next
import com.telriro.teacher.ui.classManager.activity.ClassScreens.openClassManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import com.telriro.teacher.testing.row
import com.telriro.teacher.testing.rowText
import com.telriro.teacher.testing.signInWithPassword
import com.telriro.teacher.testing.tapRow

/**
 * A class's home (the class list's row) and its students: the header, copying the class ID,
 * disbanding, the student list and its search, adding a student, a student's profile, completing
 * it and dropping the student out.
 */
@RunWith(RobolectricTestRunner::class)
class ClassStudentsTest {

    /**
     * JUnit builds a new test instance, and with it a new rule, for each test method.
     */
    @get:Rule
    val api = ApiServerRule()

    /**
     * Signed in with one class of two students ([more] sets more data); the manager list and the
     * class home opened.
     */
    private fun openClassHome(more: () -> Unit = {}): Pair<ClassManagerMainActivity, ClassDetailActivity> {
        val me = signInWithPassword(api)
        // With an empty store this class gets id "c1" and class number "100001" ("10000" plus size
        // 0 + 1). The students get ids "c1-s0" and "c1-s1" in order, so 李四 is "c1-s1" and
        // students[1].
        addClass(api, me, "三年级一班", "张三" to "01", "李四" to "02")
        // Runs after the class exists but before any screen opens, so whatever it adds is in the
        // screens' first load.
        more()
        val list = openClassManager()
        // Row 0 is the only class in the manager list.
        tapRow(list.findViewById(R.id.rcv), 0)
        // next checks that the intent the list started targets ClassDetailActivity, which is
        // inferred from the return type.
        return list to next(list)
    }

    /**
     * The class facts sit in the student adapter's header, not in the activity layout; the `!!`
     * fails the test if either is missing.
     */
    private fun header(detail: ClassDetailActivity): View = detail.studentAdapter!!.headerLayout!!

    private fun openStudentList(more: () -> Unit = {}): ClassStudentListActivity {
        val detail = openClassHome(more).second
        // The header's student-list entry starts ClassStudentListActivity, which next then builds.
        header(detail).findViewById<View>(R.id.rl_student_list).performClick()
        return next(detail)
    }

    /** Waits out the confirm button's five-second lock of the dialog on screen, then taps it. */
    private fun confirmAfterCountdown() {
        // The countdown dialog is a plain dialog rather than a tagged fragment, so it is found as
        // the latest dialog shown.
        val confirm = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_dialog_confirm)
        // The confirm button starts disabled, which shows the countdown is running.
        assertFalse(confirm.isEnabled)
        // Advances the main looper's clock by five seconds, so the countdown's posted ticks run
        // and the button unlocks.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        confirm.performClick()
        idle()
    }

    @Test
    fun classHomeShowsTheClassAndCopiesItsId() {
        // The photos use classId "c1" so that they belong to the class openClassHome adds.
        val detail = openClassHome {
            for (i in 1..2) {
                api.store.classRecords.photos.add(
                    mutableMapOf("photoId" to "p$i", "classId" to "c1", "photoPath" to "/files/p$i.jpg", "remark" to "", "createTime" to i.toLong())
                )
            }
        }.second
        val head = header(detail)
        assertEquals("三年级一班", head.findViewById<TextView>(R.id.tv_class_name).text.toString())
        assertEquals("教师：王老师", head.findViewById<TextView>(R.id.tv_teacher_name).text.toString())
        // The count comes from the two students added in openClassHome.
        assertEquals("学员数：2", head.findViewById<TextView>(R.id.tv_student_numbers).text.toString())
        assertEquals(listOf("张三", "李四"), detail.studentAdapter!!.data.map { it["studentName"] })
        // The newest photos; one opens the class album.
        val photos = detail.findViewById<RecyclerView>(R.id.rcv_photo_album)
        assertEquals(2, photos.adapter!!.itemCount)
        row(photos, 0).findViewById<View>(R.id.iv_photo).performClick()
        // The album is only started here, not built, so only its intent and its classId extra are
        // checked.
        val album = shadowOf(detail).nextStartedActivity
        assertEquals(ClassPhotosMainActivity::class.java.name, album.component?.className)
        assertEquals("c1", album.getStringExtra("classId"))

        head.findViewById<View>(R.id.tv_copy_class_no).performClick()
        val clipboard = RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // "100001" is the class number addClass gives the first class.
        assertEquals("100001", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("班级ID已复制!", latestToast())
    }

    @Test
    fun aClassGoneFromTheServerShowsItsMessage() {
        val me = signInWithPassword(api)
        addClass(api, me, "三年级一班")
        val list = openClassManager()
        // The list has already loaded its row, but the server no longer has the class, so the
        // detail screen's load fails.
        api.store.classes.clear()
        tapRow(list.findViewById(R.id.rcv), 0)
        val detail = next<ClassDetailActivity>(list)
        assertEquals("班级不存在", latestToast())
        // The failed load leaves the detail screen in its error state, not in an empty or content
        // state.
        assertEquals(MultipleStatusView.STATUS_ERROR, detail.findViewById<MultipleStatusView>(R.id.multiple_status_view).viewStatus)
    }

    @Test
    fun classIsDisbandedAfterTheCountdown() {
        val (list, detail) = openClassHome()
        // rl_btn opens a popup menu whose delete entry brings up the countdown dialog.
        detail.findViewById<View>(R.id.rl_btn).performClick()
        ClassScreens.latestPopup().contentView.findViewById<View>(R.id.tv_delete).performClick()
        confirmAfterCountdown()
        assertEquals("班级解散成功！", latestToast())
        assertTrue(api.store.classes.isEmpty())
        // A successful disband closes the detail screen.
        assertTrue(detail.isFinishing)
        // The class list hears of it and loads again.
        assertEquals(MultipleStatusView.STATUS_EMPTY, list.findViewById<MultipleStatusView>(R.id.multiple_status_view).viewStatus)
    }

    @Test
    fun studentsAreListedAndSearchedByName() {
        val students = openStudentList()
        // The title carries the student count, 2 here.
        assertEquals("学员列表（2人）", students.findViewById<TextView>(R.id.tv_title).text.toString())
        val rcv = students.findViewById<RecyclerView>(R.id.rcv)
        assertEquals(2, rcv.adapter!!.itemCount)

        students.findViewById<View>(R.id.rtv_search).performClick()
        // Runs the pending transaction now, so that searchFragment is attached and its view exists
        // before it is read.
        students.supportFragmentManager.executePendingTransactions()
        val search = students.searchFragment!!
        val input = search.requireView().findViewById<EditText>(R.id.edt_input)
        input.setText("李")
        // The search runs on the keyboard's search action, not as the text changes.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val found = search.requireView().findViewById<RecyclerView>(R.id.rcv)
        // Only 李四 contains "李".
        assertEquals(1, found.adapter!!.itemCount)
        tapRow(found, 0)
        val opened = shadowOf(students).nextStartedActivity
        assertEquals(ClassStudentDetailActivity::class.java.name, opened.component?.className)
        // 李四 is the second student added, so its id is "c1-s1".
        assertEquals("c1-s1", opened.getStringExtra("studentId"))
    }

    @Test
    fun aStudentIsAddedAndADuplicateNumberIsRefused() {
        val students = openStudentList()
        students.findViewById<View>(R.id.ll_add_student).performClick()
        val add = next<AddOneStudentActivity>(students)
        val submit = add.findViewById<View>(R.id.rtv_submit)
        add.findViewById<EditText>(R.id.edt_student_name).setText("王五")
        // Submit stays disabled until both the name and the number are filled in.
        assertFalse(submit.isEnabled)
        add.findViewById<EditText>(R.id.edt_student_id).setText("02")
        assertTrue(submit.isEnabled)
        // Choosing girl is stored as sex 0, as the check below shows.
        add.findViewById<View>(R.id.ll_sex_girl).performClick()

        submit.performClick()
        // Submitting first asks for confirmation in the dialog tagged "submitTips".
        confirm(add, "submitTips")
        // "02" is already 李四's number, so the server refuses it.
        assertEquals("学号重复", latestToast())
        // After a refusal the form stays open so the number can be corrected.
        assertFalse(add.isFinishing)

        add.findViewById<EditText>(R.id.edt_student_id).setText("03")
        submit.performClick()
        confirm(add, "submitTips")
        assertEquals("学员信息添加成功!", latestToast())
        assertTrue(add.isFinishing)
        // The new student is appended, so it is the last one in the store.
        val added = api.store.students.last()
        assertEquals(listOf("王五", "03", "0"), listOf(added.name, added.studentNo, added.sex.toString()))
        // The list hears of the new student and loads again.
        assertEquals("学员列表（3人）", students.findViewById<TextView>(R.id.tv_title).text.toString())
    }

    /** The second student's profile, opened from the student list. */
    private fun openStudent(more: () -> Unit = {}): Pair<ClassStudentListActivity, ClassStudentDetailActivity> {
        val students = openStudentList(more)
        // Row 1 is 李四, which is students[1] in the store.
        tapRow(students.findViewById(R.id.rcv), 1)
        return students to next(students)
    }

    @Test
    fun studentProfileShowsContactsAndAttachmentsAndIsCompleted() {
        val profile = openStudent {
            // students[1] is the same student whose profile openStudent opens.
            api.store.students[1].phone = "13900000009"
            api.store.students[1].files.add(
                mapOf("fileName" to "paper", "fileSuffix" to "pdf", "filePath" to "/files/a/paper.pdf", "createTime" to 0L)
            )
        }.second
        assertEquals("李四（02）", profile.findViewById<TextView>(R.id.rtv_student_name).text.toString())
        assertEquals("联系电话：13900000009", profile.findViewById<TextView>(R.id.tv_phone).text.toString())
        // One attachment appears for the one file seeded above.
        assertEquals(1, profile.enclosureAdapter!!.itemCount)

        profile.findViewById<View>(R.id.ll_add_student_comment).performClick()
        val edit = next<StudentInformationSupplementActivity>(profile)
        // The supplement form is filled in from the stored phone number.
        assertEquals("13900000009", edit.findViewById<EditText>(R.id.edt_contact_number).text.toString())
        edit.findViewById<EditText>(R.id.edt_id_card_number).setText("350102200001011234")
        edit.findViewById<View>(R.id.rl_btn).performClick()
        // This form's confirmation dialog is tagged "submitData".
        confirm(edit, "submitData")
        assertEquals("资料信息保存成功!", latestToast())
        assertTrue(edit.isFinishing)
        assertEquals("350102200001011234", api.store.students[1].cardNo)
        // The profile hears of it and loads again.
        assertEquals("身份证号码：350102200001011234", profile.findViewById<TextView>(R.id.tv_id_card).text.toString())
    }

    @Test
    fun studentIsEditedFromTheProfileMenu() {
        val (students, profile) = openStudent()
        // On the profile, rl_btn opens the same AddOneStudentActivity used for adding, filled in
        // with the student's data.
        profile.findViewById<View>(R.id.rl_btn).performClick()
        val edit = next<AddOneStudentActivity>(profile)
        assertEquals("李四", edit.findViewById<EditText>(R.id.edt_student_name).text.toString())
        assertEquals("02", edit.findViewById<EditText>(R.id.edt_student_id).text.toString())
        edit.findViewById<EditText>(R.id.edt_student_name).setText("李小四")
        edit.findViewById<View>(R.id.rtv_submit).performClick()
        confirm(edit, "submitTips")
        assertEquals("学员信息修改成功!", latestToast())
        // Only the name changes; the number stays "02".
        assertEquals(listOf("李小四", "02"), listOf(api.store.students[1].name, api.store.students[1].studentNo))
        // The student list hears of it and loads again.
        assertEquals("李小四（02）", rowText(students.findViewById(R.id.rcv), 1, R.id.student_tv_name))
    }

    @Test
    fun studentDropsOutAfterTheCountdown() {
        val (students, profile) = openStudent()
        // ll_out_class brings up the countdown dialog for dropping the student out.
        profile.findViewById<View>(R.id.ll_out_class).performClick()
        confirmAfterCountdown()
        assertEquals("该学员退学成功!", latestToast())
        // Dropping out sets archiveStatus to 2 on the store's student; the student is not removed.
        assertEquals(2, api.store.students[1].archiveStatus)
        assertTrue(profile.isFinishing)
        // The student list loads again and marks the student.
        assertEquals("(已退学)", rowText(students.findViewById(R.id.rcv), 1, R.id.item_class_all_student_summerized))
    }

    @Test
    fun aPickedAttachmentIsUploadedWithTheProfile() {
        val profile = openStudent { api.store.students[1].phone = "13900000009" }.second
        profile.findViewById<View>(R.id.ll_add_student_comment).performClick()
        val edit = next<StudentInformationSupplementActivity>(profile)
        // Grants the storage permissions first, so that tapping the attachment button starts the
        // picker instead of asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*PermissionConstants.getPermissions("STORAGE"))
        edit.findViewById<View>(R.id.ll_add_enclosure).performClick()
        // The picker was started for a result, so its request is read from the started-for-result
        // queue.
        val pick = shadowOf(edit).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        // The file name without its suffix becomes fileName on the server, as checked below.
        val picked = File(RuntimeEnvironment.getApplication().cacheDir, "成绩单.pdf").apply { writeBytes(byteArrayOf(37, 80, 68, 70)) }
        // Delivers the picked file's URI to the form as if the picker had returned it.
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        assertEquals(1, edit.enclosureAdapter!!.itemCount)

        edit.findViewById<View>(R.id.rl_btn).performClick()
        confirm(edit, "submitData")
        assertEquals("资料信息保存成功!", latestToast())
        // The student had no files before, so the upload is the only one.
        val file = api.store.students[1].files.single()
        assertEquals("成绩单", file["fileName"])
        // The server keeps uploaded bytes in media, keyed by the file's filePath, and they must
        // equal the bytes written above.
        assertEquals(listOf<Byte>(37, 80, 68, 70), api.store.media[file["filePath"]]!!.toList())
    }
}
