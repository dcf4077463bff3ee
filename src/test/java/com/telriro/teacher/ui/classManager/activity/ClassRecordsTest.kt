/*
 * Walks a class's lesson and make-up records, starting from the class home. Tests seed
 * api.store.classRecords with maps shaped like the server's records before the screens load.
 * openClassHome signs in, adds class c1 with 张三 and 李四, and reaches ClassDetailActivity through
 * the class list; next then takes each screen that a tap starts. Forms are filled through their
 * real wheels, pickers and input dialogs, submitted through a confirm dialog, then checked in the
 * store. Screens left behind are checked again to show that they reloaded. Paging and export
 * finish later, so those tests advance the looper clock or poll.
 */
package com.telriro.teacher.ui.classManager.activity

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telriro.teacher.R
import com.telriro.teacher.testing.ApiServerRule
import com.telriro.teacher.ui.classManager.activity.ClassScreens.acknowledge
import com.telriro.teacher.ui.classManager.activity.ClassScreens.addClass
import com.telriro.teacher.ui.classManager.activity.ClassScreens.confirm
import com.telriro.teacher.ui.classManager.activity.ClassScreens.next
import com.telriro.teacher.ui.classManager.activity.ClassScreens.openClassManager
import com.telriro.teacher.ui.classManager.activity.ClassScreens.pauseBetweenTaps
import com.telriro.teacher.testing.idle
import com.telriro.teacher.testing.latestToast
import com.telriro.teacher.ui.classManager.fragment.ClassRecordFragment
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowDialog
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import com.blankj.utilcode.constant.PermissionConstants
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import com.telriro.teacher.testing.row
import com.telriro.teacher.testing.rowText
import com.telriro.teacher.testing.signInWithPassword
import com.telriro.teacher.testing.tapRow

/**
 * A class's records, reached from the class home: lesson records (the latest on the home, the
 * term's list filtered by level, a record's detail) and make-up records (per student, then one
 * student's).
 */
@RunWith(RobolectricTestRunner::class)
class ClassRecordsTest {

    @get:Rule
    val api = ApiServerRule()

    /**
     * Parses a yyyy-MM-dd day to epoch milliseconds at midnight in the default time zone; the !!
     * fails the test at once on a malformed date.
     */
    private fun day(text: String): Long = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(text)!!.time

    /** A lesson of class c1 under level [iden] ([name]) on [date], where the second student was absent. */
    private fun lesson(id: String, iden: String, name: String, date: String) = mutableMapOf<String, Any?>(
        "classRecordId" to id, "classId" to "c1", "levelIden" to iden, "levelName" to name,
        "recordDate" to day(date), "beginTime" to "08:00", "endTime" to "09:30", "classHours" to "2",
        "courseContent" to "第${id}课", "workIden" to 1, "studentCount" to 2, "actualStudentConte" to 1,
        "students" to listOf(
            mapOf("studentId" to "c1-s0", "studentName" to "张三", "studentNo" to "01", "studentSex" to 1, "attendanceIden" to 0),
            mapOf("studentId" to "c1-s1", "studentName" to "李四", "studentNo" to "02", "studentSex" to 1, "attendanceIden" to 3, "remark" to "未到"),
        ),
    )

    /** A make-up record of class c1, as the server keeps it. */
    private fun makeUp(studentId: String, name: String, no: String, date: String) = mutableMapOf<String, Any?>(
        "studentId" to studentId, "studentName" to name, "studentNo" to no, "studentSex" to 1, "classId" to "c1",
        "additionalRecordId" to date, "createTime" to day(date), "recordDate" to day(date), "levelIden" to "13",
        "levelName" to "三年级", "beginTime" to "08:00", "endTime" to "09:00", "classHours" to 1, "attendanceIden" to 1,
        "remark" to "感冒",
    )

    /** Signed in with class c1 (张三, 李四); its home opened from the class list. */
    private fun openClassHome(): ClassDetailActivity {
        // The seeded records name students c1-s0 and c1-s1, the ids the tests expect this class's
        // two students to receive.
        val me = signInWithPassword(api)
        addClass(api, me, "三年级一班", "张三" to "01", "李四" to "02")
        val list = openClassManager()
        // Row 0 is the only class, so tapping it starts c1's home.
        tapRow(list.findViewById(R.id.rcv), 0)
        return next(list)
    }

    private fun header(detail: ClassDetailActivity): View = detail.studentAdapter!!.headerLayout!!

    /** The latest-record card on the class home (the newest one after a reload). */
    private fun recordCard(detail: ClassDetailActivity): View =
        detail.supportFragmentManager.fragments.filterIsInstance<ClassRecordFragment>().last().requireView()

    @Test
    fun aLessonIsRecordedFromTheClassHome() {
        val detail = openClassHome()
        // With no lesson on record, the card shows ll_no_record, and tapping it starts the
        // add-lesson form.
        recordCard(detail).findViewById<View>(R.id.ll_no_record).performClick()
        val add = next<AddClassCourseRecordActivity>(detail)
        // The form lists both of the class's students.
        assertEquals(2, add.studentAdapter!!.data.size)
        // 李四 did not come: attendance off, then the reason (the last one, 无故缺勤) and a remark.
        row(add.findViewById(R.id.rcv), 2).findViewById<View>(R.id.sb_attendance_status).performClick()
        idle()
        // turnWheelToEnd picks the last reason; after the wheel is confirmed, the remark input
        // dialog opens.
        ClassScreens.turnWheelToEnd(ClassScreens.latestPopup().contentView.findViewById(R.id.wheel_view))
        ClassScreens.latestPopup().contentView.findViewById<View>(R.id.tv_confirm).performClick()
        val remark = ShadowDialog.getLatestDialog()
        remark.findViewById<EditText>(R.id.et_input).setText("未请假")
        remark.findViewById<View>(R.id.tv_input_confirm).performClick()
        idle()
        val head = add.headerView!!
        // The date and time pickers are confirmed on their defaults, and the saved times are
        // expected to be 06:00 and 06:30.
        head.findViewById<View>(R.id.iv_flow_date).performClick()
        ClassScreens.latestPopup().contentView.findViewById<View>(R.id.tv_ok).performClick()
        head.findViewById<View>(R.id.iv_flow_time).performClick()
        ClassScreens.latestPopup().contentView.findViewById<View>(R.id.tv_ok).performClick()
        idle()
        // The submit button stays disabled until course content is entered.
        assertFalse(add.submitButton!!.isEnabled)
        add.courseContentView!!.performClick()
        val input = ShadowDialog.getLatestDialog()
        input.findViewById<EditText>(R.id.et_input).setText("第5课 动词变形")
        input.findViewById<View>(R.id.tv_input_confirm).performClick()
        assertTrue(add.submitButton!!.isEnabled)

        add.submitButton!!.performClick()
        // confirm taps through the dialog tagged submitTips.
        confirm(add, "submitTips")
        assertEquals("上课记录添加成功!", latestToast())
        // A successful save closes the form.
        assertTrue(add.isFinishing)
        val saved = api.store.classRecords.lessons.single()
        assertEquals(listOf("第5课 动词变形", "06:00", "06:30"), listOf(saved["courseContent"], saved["beginTime"], saved["endTime"]))
        // single() picks 李四's entry and fails unless the saved record holds exactly one entry for
        // that student.
        val absent = (saved["students"] as List<*>).map { it as Map<*, *> }.single { it["studentId"] == "c1-s1" }
        // The chosen reason is stored as attendanceIden 3, together with the typed remark.
        assertEquals(listOf<Any?>(3, "未请假"), listOf(absent["attendanceIden"], absent["remark"]))
        // The class home hears of it and shows the new record.
        assertEquals("三年级", recordCard(detail).findViewById<TextView>(R.id.tv_record_name).text.toString())
        assertEquals("1人", recordCard(detail).findViewById<TextView>(R.id.tv_absent_count).text.toString())
    }

    @Test
    fun lessonRecordsAreListedFilteredByLevelAndOpened() {
        // The two lessons are in different years. The 2026 one is newer, so it is the one the card
        // shows; its seeded students include one absent, hence 1人.
        api.store.classRecords.lessons.add(lesson("1", "11", "一年级", "2024-10-08"))
        api.store.classRecords.lessons.add(lesson("2", "13", "三年级", "2026-10-08"))
        val detail = openClassHome()
        val latest = recordCard(detail)
        assertEquals("三年级", latest.findViewById<TextView>(R.id.tv_record_name).text.toString())
        assertEquals("1人", latest.findViewById<TextView>(R.id.tv_absent_count).text.toString())

        latest.findViewById<View>(R.id.rtv_more_record).performClick()
        val records = next<ClassCourseRecordActivity>(detail)
        // Both lessons are counted before any filter is applied.
        assertEquals("总计：2条上课记录", records.findViewById<TextView>(R.id.rtv_absent_from_work).text.toString())
        val rcv = records.findViewById<RecyclerView>(R.id.rcv)
        assertEquals("三年级", rowText(rcv, 0, R.id.item_class_course_record_level_name))

        // The filter offers the class's grades; the first, 一年级, is chosen.
        pauseBetweenTaps()
        records.findViewById<View>(R.id.rl_btn).performClick()
        // Confirming the filter popup reloads the list with that level only, leaving one record.
        records.filterPopup!!.contentView.findViewById<View>(R.id.tv_confirm).performClick()
        idle()
        assertEquals("总计：1条上课记录", records.findViewById<TextView>(R.id.rtv_absent_from_work).text.toString())
        assertEquals("一年级", rowText(rcv, 0, R.id.item_class_course_record_level_name))

        // The filtered list's only row opens the 一年级 record.
        tapRow(rcv, 0)
        val one = next<ClassCourseRecordDetailActivity>(records)
        assertEquals("一年级", one.findViewById<TextView>(R.id.tv_title).text.toString())
        // The detail list has one row besides the students, so itemCount minus one counts the two
        // students.
        assertEquals(2, one.findViewById<RecyclerView>(R.id.rcv).adapter!!.itemCount - 1)
    }

    @Test
    fun makeUpRecordsAreListedPerStudentThenForOne() {
        api.store.classRecords.makeUps.add(makeUp("c1-s1", "李四", "02", "2026-10-01"))
        api.store.classRecords.makeUps.add(makeUp("c1-s1", "李四", "02", "2026-10-02"))
        // There are three make-ups: two for 李四 and one for 张三. The per-student list therefore has
        // two rows, and 李四's is the second.
        api.store.classRecords.makeUps.add(makeUp("c1-s0", "张三", "01", "2026-10-03"))
        val detail = openClassHome()
        header(detail).findViewById<View>(R.id.tv_absence_count).performClick()
        val perStudent = next<ClassAbsenceMakeUpRecordActivity2>(detail)
        val rcv = perStudent.findViewById<RecyclerView>(R.id.rcv)
        assertEquals(2, rcv.adapter!!.itemCount)
        assertEquals("李四（02）", rowText(rcv, 1, R.id.item_absence_make_up_2_name))
        // The count row sums 李四's two make-ups.
        assertEquals("缺勤补录：2", rowText(rcv, 1, R.id.item_absence_make_up_2_count))

        tapRow(rcv, 1)
        val own = next<StudentAbsenceMakeUpRecordActivity>(perStudent)
        val ownRows = own.findViewById<RecyclerView>(R.id.rcv)
        // The student's own list shows his two records; classHours 1 gives the 1课时 total in the
        // first row.
        assertEquals(2, ownRows.adapter!!.itemCount)
        assertEquals("共计：1课时", rowText(ownRows, 0, R.id.tvMakeUpHours))
    }

    @Test
    fun aMakeUpRecordIsAddedForAChosenStudent() {
        val detail = openClassHome()
        header(detail).findViewById<View>(R.id.tv_absence_count).performClick()
        val perStudent = next<ClassAbsenceMakeUpRecordActivity2>(detail)
        perStudent.findViewById<View>(R.id.ll_add_record).performClick()
        // acknowledge taps through the prompt tagged addRecord before the student list is started.
        acknowledge(perStudent, "addRecord")

        // The student list opens to choose from; the chosen student goes back.
        val choose = shadowOf(perStudent).nextStartedActivityForResult
        // The student list is built from the intent the screen started for a result.
        val students = ClassScreens.open<ClassStudentListActivity>(choose.intent)
        assertEquals("选择学员", students.findViewById<TextView>(R.id.tv_title).text.toString())
        // Row 1 is 李四; choosing him closes the list.
        tapRow(students.findViewById(R.id.rcv), 1)
        assertTrue(students.isFinishing)
        // Robolectric does not pass a finished activity's result back by itself, so the list's
        // result code and intent are handed over with receiveResult.
        shadowOf(perStudent).receiveResult(choose.intent, shadowOf(students).resultCode, shadowOf(students).resultIntent)
        idle()

        val form = next<AddAbsenceMakeUpRecordActivity2>(perStudent)
        // The form's title names the chosen student and his number.
        assertEquals("李四（02）的缺勤补录", form.findViewById<TextView>(R.id.tv_title).text.toString())
        val rcv = form.findViewById<RecyclerView>(R.id.rcv)
        // Every field sits in row 0 of the form, and most fields open a wheel popup confirmed with
        // tv_confirm, so two local helpers cover these taps.
        fun tapInRow(id: Int) {
            row(rcv, 0).findViewById<View>(id).performClick()
            idle()
        }
        fun confirmWheel() {
            ClassScreens.latestPopup().contentView.findViewById<View>(R.id.tv_confirm).performClick()
            idle()
        }
        tapInRow(R.id.rtv_absence)
        confirmWheel()
        pauseBetweenTaps()
        tapInRow(R.id.rtv_study_level)
        confirmWheel()
        // The date and start-time fields open pickers that are confirmed with tv_ok instead.
        tapInRow(R.id.rtv_date)
        ClassScreens.latestPopup().contentView.findViewById<View>(R.id.tv_ok).performClick()
        tapInRow(R.id.rtv_start_time)
        ClassScreens.latestPopup().contentView.findViewById<View>(R.id.tv_ok).performClick()
        tapInRow(R.id.rtv_hours)
        confirmWheel()
        val submit = form.findViewById<View>(R.id.rtv_submit)
        // Submit stays disabled until rtv_recordLevelScore is tapped, and that tap alone enables
        // it.
        assertFalse(submit.isEnabled)
        tapInRow(R.id.rtv_recordLevelScore)
        assertTrue(submit.isEnabled)

        submit.performClick()
        confirm(form, "submitTips")
        assertEquals("补录添加成功!", latestToast())
        assertTrue(form.isFinishing)
        val saved = api.store.classRecords.makeUps.single()
        // attendanceIden is compared as text before any '.', so both 1 and 1.0 read as "1". The
        // start time is expected to be 06:00.
        assertEquals(listOf("c1-s1", "1", "06:00"), listOf(saved["studentId"], saved["attendanceIden"].toString().substringBefore('.'), saved["beginTime"]))
        // The class's list hears of it and loads again.
        assertEquals("缺勤补录：1", rowText(perStudent.findViewById(R.id.rcv), 0, R.id.item_absence_make_up_2_count))
    }

    @Test
    fun makeUpListLoadsTwentyAtATime() {
        val me = signInWithPassword(api)
        // Twenty-five students numbered 01 to 25, each given one make-up on its own October day.
        val names = (1..25).map { "学员$it" to "%02d".format(it) }
        addClass(api, me, "三年级一班", *names.toTypedArray())
        names.forEachIndexed { i, (name, no) -> api.store.classRecords.makeUps.add(makeUp("c1-s$i", name, no, "2026-10-%02d".format(i + 1))) }
        val list = openClassManager()
        tapRow(list.findViewById(R.id.rcv), 0)
        val detail = next<ClassDetailActivity>(list)
        header(detail).findViewById<View>(R.id.tv_absence_count).performClick()
        val perStudent = next<ClassAbsenceMakeUpRecordActivity2>(detail)
        val rcv = perStudent.findViewById<RecyclerView>(R.id.rcv)
        // The first page holds 20 of the 25 per-student rows.
        assertEquals(20, rcv.adapter!!.itemCount)

        perStudent.refreshLayout!!.autoLoadMore()
        // Advancing the main looper 2 s lets the delayed load run; afterwards all 25 rows show and
        // page reads 2.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        assertEquals(25, rcv.adapter!!.itemCount)
        assertEquals(2, perStudent.page)
    }

    @Test
    fun chosenLessonRecordsAreExported() {
        api.store.classRecords.lessons.add(lesson("1", "11", "一年级", "2024-10-08"))
        api.store.classRecords.lessons.add(lesson("2", "13", "三年级", "2026-10-08"))
        val detail = openClassHome()
        recordCard(detail).findViewById<View>(R.id.rtv_more_record).performClick()
        val records = next<ClassCourseRecordActivity>(detail)
        // The export button is looked up before export mode is entered.
        val export = records.findViewById<View>(R.id.rtv_export)
        records.findViewById<View>(R.id.ll_export).performClick()
        // In choose mode, export stays disabled until a record is picked.
        assertFalse(export.isEnabled)
        // Records are listed newest first, so row 1 is the 2024 lesson with 第1课, and it is the
        // only one exported.
        tapRow(records.findViewById(R.id.rcv), 1)
        assertTrue(export.isEnabled)

        // Storage permissions are granted so that the export can write its file.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*PermissionConstants.getPermissions("STORAGE"))
        pauseBetweenTaps()
        export.performClick()
        confirm(records, "submitConfirm")
        // The file comes over the network on OkHttp's thread; its result is posted to the screen.
        var saved: String? = null
        // Polls up to 100 times, 50 ms apart (about 5 s), idling the main looper each round until
        // a toast with the saved path appears.
        for (i in 0 until 100) {
            idle()
            saved = ShadowToast.getTextOfLatestToast()?.toString()?.takeIf { it.startsWith("保存路径为：") }
            if (saved != null) break
            Thread.sleep(50)
        }
        // The path follows the toast's prefix. The file must hold the chosen lesson's content and
        // not the other lesson's.
        val content = File(saved!!.removePrefix("保存路径为：")).readText()
        assertTrue(content.contains("第1课"))
        assertFalse(content.contains("第2课"))
    }
}
