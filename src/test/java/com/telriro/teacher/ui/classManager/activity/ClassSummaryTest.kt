/*
 * Checks the class term summary and the study report, seeding lesson, exam and study-day records
 * straight into ApiServerRule's store and then opening each screen from the class detail header.
 * The summary test reads the same counts view three times: first for the default grade, then after
 * picking a grade in the filter popup, then after switching the filter to a date period. The
 * report test reads the texts of the three tables in the report's first fragment. The filter is
 * opened twice, each time after a pause longer than the app's double-tap guard.
 */
package com.telriro.teacher.ui.classManager.activity

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import apiserver.ApiStore
import com.telriro.teacher.R
import com.telriro.teacher.testing.ApiServerRule
import com.telriro.teacher.ui.classManager.activity.ClassHomeScreens.addClass
import com.telriro.teacher.testing.idle
import com.telriro.teacher.ui.classManager.activity.ClassHomeScreens.textsOf
import com.telriro.teacher.testing.latestToast
import com.telriro.teacher.ui.classManager.activity.ClassHomeScreens.open
import com.telriro.teacher.ui.classManager.activity.ClassHomeScreens.openClassDetail
import com.telriro.teacher.ui.classManager.activity.ClassHomeScreens.tapHeader
import com.telriro.teacher.ui.classManager.activity.ClassHomeScreens.tapPopup
import com.telriro.teacher.ui.classManager.fragment.ClassStudyReportFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import com.telriro.teacher.testing.row
import com.telriro.teacher.testing.signInWithPassword

/** Jobs 44 and 45: the class's term summary (by grade or period) and its study report table. */
@RunWith(RobolectricTestRunner::class)
class ClassSummaryTest {

    /**
     * A new rule, and so a fresh store, for each test method.
     */
    @get:Rule
    val api = ApiServerRule()

    @Test
    fun termSummaryOfTheCurrentGradeAnotherAndAPeriod() {
        val account = signInWithPassword(api)
        val item = addClass(api, account, "一班", "张三")
        val data = api.store.classRecords
        // The per-student entries of the records below are this student's data plus the fields of
        // that record.
        val student = data.student(api.store, "${item.id}-s1")
        // A lesson of the grade before (二年级 is filed first) and an exam of the current grade.
        data.lessons.add(mutableMapOf(
            "classRecordId" to data.newId(), "classId" to item.id, "levelIden" to "22", "levelName" to "二年级",
            "recordDate" to 1L, "classHours" to "2", "workIden" to 0,
            "students" to listOf(student + mapOf("attendanceIden" to 0, "workIden" to 0)),
        ))
        // The exam is filed under levelIden "21", the same level as the lesson added later, so it
        // is the one the default view counts.
        data.exams.add(mutableMapOf(
            "examRecordId" to data.newId(), "classId" to item.id, "levelIden" to "21", "levelName" to "一年级",
            "examDate" to 1L, "students" to listOf(student + ("score" to "90")),
        ))
        // tapHeader gives the intent that the header tap started, and open checks that it targets
        // the summary screen.
        val summary = open<ClassSemesterSummaryActivity>(tapHeader(openClassDetail(item.id), R.id.tv_semester_summary))
        val counts = summary.findViewById<TextView>(R.id.tv_record_detail)
        // The last toast is passed as the failure message, and line breaks are removed before
        // comparing. The default view counts only the exam: 0 lessons, 1 exam.
        assertEquals(latestToast(), "全班上课记录0次，共0课时，作业记录0次，考试记录1次", counts.text.toString().replace("\n", ""))
        val rcv = summary.findViewById<RecyclerView>(R.id.rcv)
        // Row 0 is the one student's summary, which shows the one exam.
        assertEquals("参加考试1次", row(rcv, 0).findViewById<TextView>(R.id.tv_exam_summary).text.toString())

        // The filter lists the grades with records; the first is 二年级.
        Thread.sleep(820)
        // The 820 ms sleep above waits out the app's 800 ms double-tap guard, so this tap opens
        // the filter popup.
        summary.findViewById<View>(R.id.rl_btn).performClick()
        idle()
        // Confirming without changing anything picks the first grade listed, 二年级.
        tapPopup(R.id.tv_confirm)
        assertEquals("二年级", summary.findViewById<TextView>(R.id.tv_level_name).text.toString())
        // Only the 二年级 lesson counts now: 1 lesson with its classHours of "2", and no exam.
        assertEquals("全班上课记录1次，共2课时，作业记录1次，考试记录0次", counts.text.toString().replace("\n", ""))
        // The lesson's attendanceIden of 0 counts as present.
        assertEquals("出勤1次，缺勤0次", row(rcv, 0).findViewById<TextView>(R.id.tv_attendance_summary).text.toString())

        // A period of its own (the picker opens on the month up to today): only the lesson of yesterday.
        data.lessons.add(mutableMapOf(
            "classRecordId" to data.newId(), "classId" to item.id, "levelIden" to "21", "levelName" to "一年级",
            "recordDate" to System.currentTimeMillis() - 86_400_000L, "classHours" to "3", "workIden" to 1,
            "students" to listOf(student + mapOf("attendanceIden" to 2, "workIden" to 1)),
        ))
        Thread.sleep(820)
        summary.findViewById<View>(R.id.rl_btn).performClick()
        idle()
        // tv_action_btn switches the filter from grades to a date period.
        tapPopup(R.id.tv_action_btn)
        tapPopup(R.id.tv_confirm)
        assertTrue(summary.findViewById<TextView>(R.id.tv_time_period).text.startsWith("从"))
        // Only yesterday's lesson falls in the period, with its 3 hours; the records dated 1L lie
        // outside it.
        assertEquals("全班上课记录1次，共3课时，作业记录0次，考试记录0次", counts.text.toString().replace("\n", ""))
        // This lesson's attendanceIden of 2 counts as an absence.
        assertEquals("出勤0次，缺勤1次", row(rcv, 0).findViewById<TextView>(R.id.tv_attendance_summary).text.toString())
    }

    @Test
    fun studyReportTableOfTheWeek() {
        val account = signInWithPassword(api)
        val item = addClass(api, account, "一班", "张三", "李四")
        // The study day below refers to this lexicon by its id "L1".
        api.store.lexicons.add(mapOf("id" to "L1", "name" to "N5词汇", "models" to listOf<Any>()))
        val yesterday = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Calendar.getInstance().apply { add(Calendar.DATE, -1) }.time)
        // Answers of 10 with 8 correct show in the table as 80.0%.
        api.store.studyDays.add(ApiStore.StudyDay("${item.id}-s1", yesterday, "L1", "1", 25, 10, 8))

        val report = open<ClassStudyReportActivity>(tapHeader(openClassDetail(item.id), R.id.tv_study_report))
        // The first ClassStudyReportFragment holds the week's table.
        val week = report.supportFragmentManager.fragments.filterIsInstance<ClassStudyReportFragment>().first()
        val view = week.requireView()
        // row is called on each list only for its effect before textsOf reads the texts; its
        // result is discarded.
        val top = textsOf(view.findViewById<RecyclerView>(R.id.rcv_top).also { row(it, 0) })
        // Each assertion passes the texts it found as the failure message.
        assertTrue(top.toString(), top.containsAll(listOf("学习时间(分钟)", "答题数", "正确率")))
        val left = textsOf(view.findViewById<RecyclerView>(R.id.rcv_left).also { row(it, 0) })
        assertTrue(left.toString(), left.any { it.contains("张三") })
        val right = textsOf(view.findViewById<RecyclerView>(R.id.rcv_right).also { row(it, 0) })
        assertTrue(right.toString(), right.containsAll(listOf("25", "10", "80.0%")))
    }
}
