/*
 * Tests the records reachable from one student's page, each against an in-process API server whose
 * store is seeded first. openStudent signs in, creates a two-student class, seeds two lessons and
 * one exam for the first student, then opens the class home and that student's page. The
 * attendance, homework and exam tests each open one record screen, check its summary text, then
 * use export to save a file and count its lines. The study report test adds study data and reads
 * the week and period views, and the comment test adds a term comment through the picker and the
 * input dialog.
 */
package com.telriro.teacher.ui.classManager.activity

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import apiserver.ApiStore
import com.telriro.teacher.R
import com.telriro.teacher.testing.ApiServerRule
import com.telriro.teacher.ui.classManager.activity.ClassHomeScreens.addClass
import com.telriro.teacher.ui.classManager.activity.ClassHomeScreens.waitUntil
import com.telriro.teacher.ui.classManager.activity.ClassHomeScreens.confirmDoubleDialog
import com.telriro.teacher.testing.idle
import com.telriro.teacher.ui.classManager.activity.ClassHomeScreens.textsOf
import com.telriro.teacher.ui.classManager.activity.ClassHomeScreens.typeIntoInputDialog
import com.telriro.teacher.testing.latestToast
import com.telriro.teacher.ui.classManager.activity.ClassHomeScreens.open
import com.telriro.teacher.ui.classManager.activity.ClassHomeScreens.openClassDetail
import com.telriro.teacher.ui.classManager.activity.ClassHomeScreens.openStudentDetail
import com.telriro.teacher.ui.classManager.activity.ClassHomeScreens.tap
import com.telriro.teacher.ui.classManager.activity.ClassHomeScreens.tapPopup
import com.telriro.teacher.ui.classManager.fragment.StudentStudyReportCustomFragment
import com.telriro.teacher.ui.classManager.fragment.StudentStudyReportWeekFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import com.telriro.teacher.testing.row
import com.telriro.teacher.testing.signInWithPassword

/**
 * Jobs 46 to 50, from a student's page: study report, attendance, homework and exam records (each
 * exported), and term comments.
 */
@RunWith(RobolectricTestRunner::class)
class StudentRecordsTest {

    @get:Rule
    val api = ApiServerRule()

    /**
     * Set by openStudent; every test must call openStudent before it reads either field.
     */
    private lateinit var item: ApiStore.SchoolClass
    private lateinit var student: ApiStore.Student

    /**
     * Signs in with a class of two students; 张三 missed the first of two lessons (and its homework)
     * and took one exam. Opens the class home (which keeps the class's grades), then 张三's page.
     */
    private fun openStudent(): ClassStudentDetailActivity {
        val account = signInWithPassword(api)
        item = addClass(api, account, "一班", "张三", "李四")
        // The first stored student; every record seeded below is for this student alone.
        student = api.store.students.first()
        val data = api.store.classRecords
        // The student's stored columns; each record below adds its own fields to a copy of them.
        val row = data.student(api.store, student.id)
        // Lesson 1 carries attendanceIden 1 and workIden 1, lesson 2 carries 0 and 0, and the
        // screens count exactly one absence and one missed homework from these rows; recordDate is
        // i+1 days of 86,400,000 ms past the epoch.
        listOf(1 to 1, 0 to 0).forEachIndexed { i, (attendance, work) ->
            data.lessons.add(mutableMapOf(
                "classRecordId" to data.newId(), "classId" to item.id, "levelIden" to "21", "levelName" to "一年级",
                "recordDate" to (i + 1) * 86_400_000L, "classHours" to "2", "courseContent" to "第${i + 1}课", "workIden" to 0,
                "students" to listOf(row + mapOf("attendanceIden" to attendance, "workIden" to work, "remark" to "", "workScore" to "0")),
            ))
        }
        // One exam with a paper score of "100" and a score of "88" for this student; the exam test
        // finds "100" in its export.
        data.exams.add(mutableMapOf(
            "examRecordId" to data.newId(), "classId" to item.id, "levelIden" to "21", "levelName" to "一年级",
            "examDate" to 86_400_000L, "examTime" to "45", "paperScore" to "100", "examType" to 3,
            "students" to listOf(row + ("score" to "88")),
        ))
        ClassHomeScreens.grantStorage()
        // The class home is opened before the student page.
        openClassDetail(item.id)
        return openStudentDetail(item.id, student)
    }

    /** Taps export, confirms, and returns the lines of the file saved (the toast names it). */
    private fun export(screen: androidx.fragment.app.FragmentActivity): List<String> {
        Thread.sleep(820)
        screen.findViewById<View>(R.id.ll_export).performClick()
        confirmDoubleDialog(screen, "submitConfirm")
        // Export runs asynchronously; the toast with the saved path marks that it is done.
        waitUntil { latestToast().orEmpty().startsWith("保存路径为：") }
        return File(latestToast()!!.removePrefix("保存路径为：")).readLines()
    }

    /**
     * Reads the text of one TextView on a screen as a plain string.
     */
    private fun texts(screen: android.app.Activity, id: Int) = screen.findViewById<TextView>(id).text.toString()

    @Test
    fun studyReportOfTheWeekAndOfAPeriod() {
        val detail = openStudent()
        // The lexicon that the study day below refers to as "L1".
        api.store.lexicons.add(mapOf("id" to "L1", "name" to "N5词汇", "models" to listOf<Any>()))
        // Yesterday's date in the yyyy-MM-dd form that the study day holds.
        val yesterday = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Calendar.getInstance().apply { add(Calendar.DATE, -1) }.time)
        // Its last three numbers are 25, 10 and 8; the report shows 25 as the study time, 10 as
        // the answers, and 8 of 10 as 80.0%.
        api.store.studyDays.add(ApiStore.StudyDay(student.id, yesterday, "L1", "1", 25, 10, 8))

        val report = open<StudyReportActivity>(tap(detail, R.id.ll_student_report))
        val week = report.supportFragmentManager.fragments.filterIsInstance<StudentStudyReportWeekFragment>().single().requireView()
        assertEquals("25", week.findViewById<TextView>(R.id.tv_study_time).text.toString())
        assertEquals("10", week.findViewById<TextView>(R.id.tv_answer_count).text.toString())
        assertEquals("80.0%", week.findViewById<TextView>(R.id.tv_correct_rate).text.toString())

        // The week before has no study.
        week.findViewById<View>(R.id.rtv_last_week).performClick()
        idle()
        // The previous week has no study day, so the study time drops to "0".
        assertEquals("0", week.findViewById<TextView>(R.id.tv_study_time).text.toString())

        // A period of its own: the picker opens on the two days up to yesterday.
        report.findViewById<View>(R.id.rtv_edt).performClick()
        idle()
        // Confirming the picker where it opens runs the custom period, which must include
        // yesterday's 25.
        tapPopup(R.id.tv_confirm)
        val custom = report.supportFragmentManager.fragments.filterIsInstance<StudentStudyReportCustomFragment>().single().requireView()
        assertEquals("25", custom.findViewById<TextView>(R.id.tv_study_time).text.toString())
    }

    @Test
    fun attendanceRecordsAndExport() {
        val screen = open<StudentAttendancesRecordActivity>(tap(openStudent(), R.id.ll_attendances))
        // The latest toast is passed as the failure message, so a server error shows up in the
        // report.
        assertEquals(latestToast(), "本学期缺勤次数：1", texts(screen, R.id.rtv_absent_from_work))
        assertEquals(2, screen.findViewById<RecyclerView>(R.id.rcv).adapter!!.itemCount)
        // Two lessons give two exported lines.
        assertEquals(2, export(screen).size)
    }

    @Test
    fun homeworkRecordsAndExport() {
        val screen = open<StudentWorksRecordActivity>(tap(openStudent(), R.id.ll_student_works))
        assertEquals(latestToast(), "本学期缺交作业次数：1", texts(screen, R.id.rtv_absent_from_work))
        assertEquals(2, screen.findViewById<RecyclerView>(R.id.rcv).adapter!!.itemCount)
        assertEquals(2, export(screen).size)
    }

    @Test
    fun examRecordsAndExport() {
        val screen = open<StudentExamRecordActivity>(tap(openStudent(), R.id.ll_exam_record))
        // The one seeded exam gives a total of one record.
        assertEquals(latestToast(), "本学期总计：1条考试记录", texts(screen, R.id.rtv_absent_from_work))
        val lines = export(screen)
        assertEquals(1, lines.size)
        assertTrue(lines[0], lines[0].contains("100"))
    }

    @Test
    fun readAndAddTermComments() {
        val detail = openStudent()
        // Seeded after openStudent but before the comment list opens, so the list's first load
        // shows it.
        api.store.comments.add(ApiStore.Comment(student.id, item.id, "21", "一年级", "认真听讲", "王老师", 1L))
        val comments = open<StudentCommentListActivity>(tap(detail, R.id.ll_student_comment))
        val rcv = comments.findViewById<RecyclerView>(R.id.rcv)
        assertTrue(textsOf(row(rcv, 0)).contains("认真听讲"))

        // A comment for the first grade of the class: pick the term, type, confirm.
        comments.findViewById<View>(R.id.ll_add_student_comment).performClick()
        idle()
        // The term picker is confirmed on its first grade, so the comment is stored with levelIden
        // "21".
        tapPopup(R.id.tv_confirm)
        typeIntoInputDialog("进步很大")
        confirmDoubleDialog(comments, "addComment")
        assertEquals("添加评语成功!", latestToast())
        val added = api.store.comments.last()
        assertEquals("进步很大", added.comment)
        assertEquals("21", added.levelIden)
        // The list reloads with the new comment after the seeded one.
        assertEquals(2, rcv.adapter!!.itemCount)
    }
}
