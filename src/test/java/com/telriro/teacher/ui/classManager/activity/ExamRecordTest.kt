/*
 * Covers class exam records end to end against an in-process API server. The first test fills the
 * add screen's pickers, answers the file pickers with files written to the app cache, and scores
 * one student. It then checks the record, the uploaded bytes and the reload of the list screen
 * that was opened first. The second test seeds two records directly in the store, then filters by
 * grade, opens a detail and downloads its paper. Last it exports one record to a file, whose path
 * the toasts supply.
 */
package com.telriro.teacher.ui.classManager.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telriro.teacher.R
import com.telriro.teacher.testing.ApiServerRule
import com.telriro.teacher.ui.classManager.activity.ClassHomeScreens.addClass
import com.telriro.teacher.ui.classManager.activity.ClassHomeScreens.waitUntil
import com.telriro.teacher.ui.classManager.activity.ClassHomeScreens.confirmDoubleDialog
import com.telriro.teacher.testing.idle
import com.telriro.teacher.testing.latestToast
import com.telriro.teacher.ui.classManager.activity.ClassHomeScreens.open
import com.telriro.teacher.ui.classManager.activity.ClassHomeScreens.openClassDetail
import com.telriro.teacher.ui.classManager.activity.ClassHomeScreens.tap
import com.telriro.teacher.ui.classManager.activity.ClassHomeScreens.tapHeader
import com.telriro.teacher.ui.classManager.activity.ClassHomeScreens.tapPopup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import com.telriro.teacher.testing.signInWithPassword
import com.telriro.teacher.testing.tapRow

/** Jobs 40 and 41: record a class exam with scores and a paper file; browse, open, download and export the records. */
@RunWith(RobolectricTestRunner::class)
class ExamRecordTest {

    /**
     * Each test gets its own server and store, so exams.single() sees only what that test adds.
     */
    @get:Rule
    val api = ApiServerRule()

    @Test
    fun recordAnExamWithScoresPaperAndAudio() {
        val account = signInWithPassword(api)
        val item = addClass(api, account, "一班", "张三", "李四")
        // Storage is granted before the list opens, ahead of the file picks, download and export
        // that follow.
        ClassHomeScreens.grantStorage()
        val list = open<ClassExamRecordListActivity>(tapHeader(openClassDetail(item.id), R.id.tv_exam_record))
        val add = open<AddExamRecordActivity>(tap(list, R.id.ll_add_exam_record))
        // Kept so that the enabled state of the next step can be checked before and after the
        // paper is attached.
        val next = add.findViewById<View>(R.id.rtv_next_step)

        // Each field opens a picker whose confirm button accepts the value it opens on, so date,
        // time and score are set without scrolling a wheel.
        add.findViewById<View>(R.id.ll_exam_date).performClick()
        tapPopup(R.id.tv_ok)
        add.findViewById<View>(R.id.ll_exam_time).performClick()
        tapPopup(R.id.tv_confirm)
        add.findViewById<View>(R.id.ll_paper_score).performClick()
        tapPopup(R.id.tv_confirm)
        // Date, time and score are set, but with no paper file yet the next step stays disabled.
        assertFalse(next.isEnabled)
        // The paper: the document picker answers with a file.
        add.findViewById<View>(R.id.ll_paper_file).performClick()
        // The paper entry starts an activity for a result; its intent is answered below with a
        // file Uri, as a picker would answer.
        val pick = shadowOf(add).nextStartedActivityForResult
        val paper = File(RuntimeEnvironment.getApplication().cacheDir, "paper.pdf").apply { writeText("试卷") }
        shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(paper)))
        assertEquals("paper.pdf", add.findViewById<TextView>(R.id.tv_paper_file).text.toString())
        assertTrue(next.isEnabled)
        // A final exam (the last type), with its listening audio.
        val types = add.findViewById<androidx.appcompat.widget.AppCompatSpinner>(R.id.spinner_class_type)
        // The spinner's last entry is chosen; the stored examType is checked as 4 below, and the
        // detail in the other test shows type 4 as 期末考.
        types.setSelection(types.adapter.count - 1)
        // Lets the selection be handled before the audio entry is tapped.
        idle()
        add.findViewById<View>(R.id.ll_audio_file).performClick()
        val pickAudio = shadowOf(add).nextStartedActivityForResult
        val audio = File(RuntimeEnvironment.getApplication().cacheDir, "listening.mp3").apply { writeText("听力") }
        shadowOf(add).receiveResult(pickAudio.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(audio)))

        // The next step opens the score screen, which lists the class's two students.
        val scores = open<ExamRecordAddScoreActivity>(tap(add, R.id.rtv_next_step))
        // The first student's score: the score picker opens on 90.0.
        tapRow(scores.findViewById<RecyclerView>(R.id.rcv), 0)
        // Only the first student is scored; the second keeps "0", as checked below.
        tapPopup(R.id.tv_ok)
        scores.findViewById<View>(R.id.rtv_submit).performClick()
        confirmDoubleDialog(scores, "submitTips")

        assertEquals("班级考试记录添加成功！", latestToast())
        // A successful submit also finishes the score screen.
        assertTrue(scores.isFinishing)
        val exam = api.store.classRecords.exams.single()
        assertEquals(item.id, exam["classId"])
        // Both uploads land in the store's media map under the paths that the record holds, so
        // reading them back proves that each file was sent.
        assertEquals("试卷", String(api.store.media.getValue(exam["paperPath"].toString())))
        assertEquals("听力", String(api.store.media.getValue(exam["voicePath"].toString())))
        assertEquals(4, (exam["examType"] as Number).toInt())
        val rows = exam["students"] as List<*>
        assertEquals("90.0", (rows[0] as Map<*, *>)["score"])
        assertEquals("0", (rows[1] as Map<*, *>)["score"])
        // The list reloads with the new record.
        assertEquals(1, list.adapter!!.data.size)
    }

    @Test
    fun browseFilterOpenDownloadAndExportExamRecords() {
        val account = signInWithPassword(api)
        val item = addClass(api, account, "一班", "张三")
        ClassHomeScreens.grantStorage()
        // Each seeded exam's paperPath points at these bytes, which the detail screen downloads
        // later.
        api.store.media["/files/p.pdf"] = "试卷".toByteArray()
        val data = api.store.classRecords
        // Two exams in the same class that differ only in grade, so the grade filter takes the
        // count from 2 to 1.
        listOf("21" to "一年级", "22" to "二年级").forEach { (iden, name) ->
            data.exams.add(mutableMapOf(
                "examRecordId" to data.newId(), "classId" to item.id, "levelIden" to iden, "levelName" to name,
                "examDate" to 0L, "examTime" to "45", "paperScore" to "100", "examType" to 4, "paperPath" to "/files/p.pdf",
                "voicePath" to "", "avgScore" to "80.0", "actualAvgScore" to "80.0",
                "students" to listOf(data.student(api.store, "${item.id}-s1") + ("score" to "80.0")),
            ))
        }
        val list = open<ClassExamRecordListActivity>(tapHeader(openClassDetail(item.id), R.id.tv_exam_record))
        // With no filter the header counts all records of the class.
        assertEquals("全部时间总计：2条考试记录", list.findViewById<TextView>(R.id.rtv_record_count).text.toString())

        // Filter by grade: the wheel lists the class's grades and opens on the first, "一年级".
        Thread.sleep(820)
        list.findViewById<View>(R.id.rl_btn).performClick()
        idle()
        // Confirming the wheel where it opens picks 一年级, so only that record is left.
        tapPopup(R.id.tv_confirm)
        assertEquals("一年级总计：1条考试记录", list.findViewById<TextView>(R.id.rtv_record_count).text.toString())

        // A row opens the record's detail, whose paper downloads from the file server.
        val rcv = list.findViewById<RecyclerView>(R.id.rcv)
        tapRow(rcv, 0)
        val detail = open<ClassExamRecordDetailActivity>(shadowOf(list).nextStartedActivity)
        // examType 4 shows as 期末考, and paperScore "100" as the total line.
        assertEquals("期末考", detail.findViewById<TextView>(R.id.rtv_exam_type).text.toString())
        assertEquals("总分值：100分", detail.findViewById<TextView>(R.id.tv_exam_score).text.toString())
        // The seeded voicePath is empty, so the audio entry stays hidden.
        assertEquals(View.GONE, detail.findViewById<View>(R.id.ll_audio_file).visibility)
        // The phone has its storage card in.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED)
        detail.findViewById<View>(R.id.tv_paper_file).performClick()
        confirmDoubleDialog(detail, "downloadTips")
        // The download finishes asynchronously; the test waits for the toast that carries the
        // saved path, then reads the file at that path back.
        waitUntil { latestToast().orEmpty().startsWith("存放路径为：") }
        assertEquals("试卷", File(latestToast()!!.removePrefix("存放路径为：")).readText())

        // Export: select mode, the row chosen, confirmed; the file holds the chosen record.
        list.findViewById<View>(R.id.ll_export).performClick()
        tapRow(rcv, 0)
        Thread.sleep(820)
        list.findViewById<View>(R.id.rtv_export).performClick()
        confirmDoubleDialog(list, "submitConfirm")
        // Export also ends with a toast that names the saved file.
        waitUntil { latestToast().orEmpty().startsWith("保存路径为：") }
        val lines = File(latestToast()!!.removePrefix("保存路径为：")).readLines()
        // One line for the one chosen record; the line must name its grade.
        assertEquals(1, lines.size)
        assertTrue(lines[0], lines[0].contains("一年级"))
    }
}
