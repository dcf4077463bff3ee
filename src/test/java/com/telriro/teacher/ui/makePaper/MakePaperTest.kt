/*
 * Tests paper-making screens against the fake server's paper bank, `api.store.paper`. Each test
 * signs in first, then seeds drafts straight into the bank and opens a screen with the draft's id.
 * Taps are driven with the `PaperVocabularyScreens` helpers, which also follow each started
 * activity to the next screen. The outcome is judged by the bank's state after the screens'
 * requests (item ids, generated flag) and by toasts and row texts. The bank objects are shared and
 * mutable, so a change made to a draft mid-test is seen by the next request any screen sends.
 */
package com.telriro.teacher.ui.makePaper

import android.Manifest
import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import apiserver.PaperStore
import app.export.StoragePaths
import com.classic.common.MultipleStatusView
import com.telriro.teacher.R
import com.telriro.teacher.testing.ApiServerRule
import com.telriro.teacher.testing.idle
import com.telriro.teacher.testing.latestToast
import com.telriro.teacher.ui.PaperVocabularyScreens.next
import com.telriro.teacher.ui.PaperVocabularyScreens.open
import com.telriro.teacher.ui.PaperVocabularyScreens.row
import com.telriro.teacher.ui.PaperVocabularyScreens.signIn
import com.telriro.teacher.ui.PaperVocabularyScreens.tapDialog
import com.telriro.teacher.ui.PaperVocabularyScreens.tapRow
import com.telriro.teacher.ui.PaperVocabularyScreens.pass
import com.telriro.teacher.ui.eduResource.service.ResourceDownloadService
import com.telriro.teacher.ui.makePaper.activity.PaperBookDetailActivity
import com.telriro.teacher.ui.makePaper.activity.PaperBookQuestionListActivity
import com.telriro.teacher.ui.makePaper.activity.PaperBookQuestionSearchActivity
import com.telriro.teacher.ui.makePaper.activity.PaperBookTypeActivity
import com.telriro.teacher.ui.makePaper.activity.PaperDetailPreviewActivity
import com.telriro.teacher.ui.makePaper.activity.PaperLexiconDetailActivity
import com.telriro.teacher.ui.makePaper.activity.PaperLexiconQuestionTypeActivity
import com.telriro.teacher.ui.makePaper.activity.PaperQuestionDetailActivity
import com.telriro.teacher.ui.makePaper.activity.PaperRecordListActivity
import com.telriro.teacher.ui.index.HomeTiles
import com.telriro.teacher.ui.makePaper.activity.PaperSelectedQuestionsActivity
import com.telriro.teacher.view.dialog.DoubleShowToastDialog
import androidx.fragment.app.FragmentActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Make an exam paper: create a draft, pick questions from the levels' past papers and the
 * textbooks' courses, search the bank, review the picks, preview and generate, export.
 */
@RunWith(RobolectricTestRunner::class)
class MakePaperTest {

    @get:Rule
    val api = ApiServerRule()

    /**
     * This is a getter, so every use reads the store's current paper bank.
     */
    private val bank get() = api.store.paper

    /**
     * Every test starts signed in as the teacher whose number owns the drafts that `paper`
     * creates.
     */
    @Before
    fun setUp() = signIn(api)

    /** A draft of the signed-in teacher holding [items]. */
    private fun paper(vararg items: String, generated: Boolean = false) =
        PaperStore.Paper(bank.newId(), "期中测验", "13800000001", System.currentTimeMillis()).also {
            it.itemIds += items
            it.generated = generated
            bank.papers += it
        }

    /**
     * Screens are given the draft to edit through the `paperId` extra.
     */
    private fun withPaper(paperId: String) = Intent().putExtra("paperId", paperId)

    /**
     * Walks every adapter position (not only the attached children) through `row`. A row without
     * the view yields "", so the list has one entry per item.
     */
    private fun texts(list: RecyclerView, id: Int) = (0 until list.adapter!!.itemCount).map {
        row(list, it).findViewById<TextView?>(id)?.text?.toString().orEmpty()
    }

    /** Taps the right (confirm) button of the two-button dialog [tag] of [screen]. */
    private fun confirm(screen: FragmentActivity, tag: String) {
        // Idling first commits the dialog fragment's transaction so that the tag can be found;
        // idling afterwards lets the confirmed request answer.
        idle()
        val dialog = screen.supportFragmentManager.findFragmentByTag(tag) as DoubleShowToastDialog
        dialog.requireView().findViewById<View>(R.id.tv_toast_right).performClick()
        idle()
    }

    @Test
    fun createADraftThenContinuePreviewAndExportPapers() {
        // Home tile 11 opens the paper list.
        val tile = HomeTiles.openTile(api, 11, "我的试卷")
        assertEquals(PaperRecordListActivity::class.java.name, tile.component?.className)
        val records = open(PaperRecordListActivity::class.java, tile)
        // There are no papers yet, so the list shows its empty status.
        assertEquals(MultipleStatusView.STATUS_EMPTY, records.statusView!!.viewStatus)

        // A new draft, named in the dialog, opens the question sources.
        records.findViewById<View>(R.id.ll_create_paper).performClick()
        idle()
        // The name dialog is a plain dialog, so it is reached through ShadowDialog rather than by
        // a fragment tag.
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.et).setText("期中测验")
        tapDialog(R.id.tv_dialog_confirm)
        // `single` fails unless confirming the dialog created exactly one paper on the server.
        val created = bank.papers.single()
        assertEquals("期中测验", created.paperName)
        assertEquals("试卷创建成功，开始进入编辑选题!", latestToast())
        val types = next(records, PaperBookTypeActivity::class.java)
        // The source screen opened after creation carries the new draft's id.
        assertEquals(created.paperId, types.paperId)
        val rcv = records.findViewById<RecyclerView>(R.id.rcv)
        assertEquals(listOf("期中测验"), texts(rcv, R.id.tv_paper_name))
        assertEquals("继续出卷", row(rcv, 0).findViewById<TextView>(R.id.tv_continue).text.toString())

        // Continue a draft; preview it.
        created.itemIds += listOf("q2", "g1")
        tapRow(rcv, 0, R.id.tv_continue)
        assertEquals(created.paperId, next(records, PaperBookTypeActivity::class.java).paperId)
        tapRow(rcv, 0, R.id.tv_preview)
        val preview = next(records, PaperDetailPreviewActivity::class.java)
        // q2 is one question and g1 is a group of two, so the preview numbers three questions: 1,
        // 2 and 3. Rows whose question view is missing or empty give "" and are filtered out.
        assertEquals(
            listOf("1.これは本です。", "2.問1", "3.問2"),
            texts(preview.findViewById(R.id.rcv), R.id.tv_question).filter { it.isNotEmpty() }
        )

        // A generated paper is exported to the phone by the download service.
        created.generated = true
        created.filePath = "/files/paper/${created.paperId}.doc"
        api.store.media[created.filePath] = "<html><body>期中测验</body></html>".toByteArray()
        val again = open(PaperRecordListActivity::class.java)
        val rows = again.findViewById<RecyclerView>(R.id.rcv)
        assertEquals("导出Word", row(rows, 0).findViewById<TextView>(R.id.tv_continue).text.toString())
        // With the storage permission granted in advance, the export goes ahead without a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        tapRow(rows, 0, R.id.tv_continue)
        confirm(again, "exportTips")
        val download = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        assertEquals(ResourceDownloadService::class.java.name, download.component?.className)
        // Robolectric records started services but does not run them, so the test builds the
        // service from the recorded intent and calls `onStartCommand` itself.
        Robolectric.buildService(ResourceDownloadService::class.java, download).create().get().onStartCommand(download, 0, 1)
        // The saved file is named after the paper, with the .doc extension of the server path.
        val saved = File(StoragePaths.downloadDir, "期中测验.doc")
        // The download finishes off the main thread, so the test polls, up to 50 rounds, until the
        // success dialog appears.
        for (i in 0 until 50) {
            if (again.supportFragmentManager.findFragmentByTag("DownloadSuccessTips") != null) break
            pass(100)
        }
        assertEquals("<html><body>期中测验</body></html>", saved.readText())
        assertTrue(again.supportFragmentManager.findFragmentByTag("DownloadSuccessTips") != null)
    }

    @Test
    fun pickQuestionsFromAPastPaperAndATextbookCourse() {
        val mine = paper()
        val types = open(PaperBookTypeActivity::class.java, withPaper(mine.paperId))
        val sources = types.findViewById<RecyclerView>(R.id.rcv)
        // The source list shows two levels, an exam, and two textbooks; index 0 is N1 and index 3
        // is the first textbook.
        assertEquals(listOf("N1", "N2", "高考日语", "初级上册", "初级下册"), texts(sources, R.id.tv_type_name))

        // N1 → past papers → the December paper → its first question, added.
        tapRow(sources, 0)
        val level = next(types, PaperLexiconDetailActivity::class.java)
        // Row 1 of the level screen leads to its past papers; row 0, used in the search test,
        // leads to the question bank.
        tapRow(level.findViewById(R.id.rcv), 1)
        val pastPapers = next(level, PaperLexiconQuestionTypeActivity::class.java)
        tapRow(pastPapers.findViewById(R.id.rcv), 0)
        val questions = next(pastPapers, PaperBookQuestionListActivity::class.java)
        assertEquals(2, questions.adapter!!.itemCount)
        tapRow(questions.findViewById(R.id.rcv), 0, R.id.tv_question_name)
        val detail = next(questions, PaperQuestionDetailActivity::class.java)
        assertEquals("添加到已选", detail.findViewById<TextView>(R.id.tv_add).text.toString())
        detail.findViewById<View>(R.id.ll_add).performClick()
        idle()
        // The bank's item list shows that the add request reached the server.
        assertEquals(listOf("q1"), mine.itemIds)
        assertEquals("添加成功!", latestToast())
        assertEquals("取消添加", detail.findViewById<TextView>(R.id.tv_add).text.toString())
        // The list screen beneath the detail screen has its selected count updated too.
        assertEquals("已选1题", questions.findViewById<TextView>(R.id.rtv_selected_question).text.toString())

        // 初级上册 → lesson 1 → its question, added.
        tapRow(sources, 3)
        val book = next(types, PaperBookDetailActivity::class.java)
        tapRow(book.findViewById(R.id.rcv), 1)
        val lesson = next(book, PaperBookQuestionListActivity::class.java)
        tapRow(lesson.findViewById(R.id.rcv), 0, R.id.tv_question_name)
        pass()
        next(lesson, PaperQuestionDetailActivity::class.java).findViewById<View>(R.id.ll_add).performClick()
        idle()
        // The new pick is appended after the earlier one, so the order of picks is kept.
        assertEquals(listOf("q1", "q3"), mine.itemIds)
        // The selected count on the source screen follows the picks made from both paths.
        assertEquals("已选2题", types.findViewById<TextView>(R.id.rtv_selected_question).text.toString())
    }

    @Test
    fun searchTheQuestionsOfALevel() {
        val mine = paper()
        // N1 → the question bank.
        val types = open(PaperBookTypeActivity::class.java, withPaper(mine.paperId))
        tapRow(types.findViewById(R.id.rcv), 0)
        val level = next(types, PaperLexiconDetailActivity::class.java)
        tapRow(level.findViewById(R.id.rcv), 0)
        val questions = next(level, PaperBookQuestionListActivity::class.java)
        // The level's bank holds three questions; the search text below matches only one of them.
        assertEquals(3, questions.adapter!!.itemCount)
        questions.findViewById<View>(R.id.rtv_search).performClick()
        val search = next(questions, PaperBookQuestionSearchActivity::class.java)
        val input = search.findViewById<EditText>(R.id.edt_input)
        input.setText("中国")
        // Calling the editor action stands in for pressing the keyboard's search key, which is
        // what starts the search.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idle()
        assertEquals(1, search.adapter!!.itemCount)
        tapRow(search.findViewById(R.id.rcv), 0, R.id.tv_question_name)
        next(search, PaperQuestionDetailActivity::class.java).findViewById<View>(R.id.ll_add).performClick()
        idle()
        // The one search result is q3, the question that was added.
        assertEquals(listOf("q3"), mine.itemIds)

        input.setText("ありません")
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idle()
        // A search with no match leaves the list showing its empty status, not the previous
        // result.
        assertEquals(MultipleStatusView.STATUS_EMPTY, search.statusView!!.viewStatus)
    }

    @Test
    fun reviewRemovePreviewAndGenerateThePaper() {
        // The draft holds three items: two single questions and a group.
        val mine = paper("q1", "q2", "g1")
        val types = open(PaperBookTypeActivity::class.java, withPaper(mine.paperId))
        types.findViewById<View>(R.id.rtv_selected_question).performClick()
        val selected = next(types, PaperSelectedQuestionsActivity::class.java)
        val rcv = selected.findViewById<RecyclerView>(R.id.rcv)
        assertEquals(3, rcv.adapter!!.itemCount)

        // Long press the second question and confirm: it leaves the paper.
        row(rcv, 1).performLongClick()
        confirm(selected, "delTips")
        assertEquals(listOf("q1", "g1"), mine.itemIds)
        assertEquals("题目移除成功!", latestToast())
        assertEquals(2, rcv.adapter!!.itemCount)
        // The count is of questions: the group holds two.
        assertEquals("已选3题", types.findViewById<TextView>(R.id.rtv_selected_question).text.toString())

        // Open the first question and take it out there: its page closes and the list drops it.
        tapRow(rcv, 0)
        val detail = next(selected, PaperQuestionDetailActivity::class.java)
        assertEquals("取消添加", detail.findViewById<TextView>(R.id.tv_add).text.toString())
        pass()
        detail.findViewById<View>(R.id.ll_add).performClick()
        idle()
        assertEquals(listOf("g1"), mine.itemIds)
        // Taking the question out from its detail page closes that page, and the selected list
        // reloads without it.
        assertTrue(detail.isFinishing)
        assertEquals(1, rcv.adapter!!.itemCount)

        // Preview: the group's two questions.
        selected.findViewById<View>(R.id.rtv_preview).performClick()
        val preview = next(selected, PaperDetailPreviewActivity::class.java)
        // With only g1 left, numbering starts at 1 again for the group's two questions.
        assertEquals(
            listOf("1.問1", "2.問2"),
            texts(preview.findViewById(R.id.rcv), R.id.tv_question).filter { it.isNotEmpty() }
        )

        // Generate: the paper is final and the paper list opens.
        pass()
        selected.findViewById<View>(R.id.rtv_generate).performClick()
        confirm(selected, "submitConfirm")
        // The server marked the draft final after the generate request was confirmed.
        assertTrue(mine.generated)
        assertEquals("试卷生成成功!", latestToast())
        // Generating opens the paper list and closes the selected-questions screen.
        next(selected, PaperRecordListActivity::class.java)
        assertTrue(selected.isFinishing)
    }

    /**
     * Checks that opening one question and coming back leaves no stale state, so a later long
     * press still removes the row pressed (q2) and not the question that was viewed (q1).
     */
    @Test
    fun aViewedQuestionStaysWhenAnotherIsRemovedByLongPress() {
        val mine = paper("q1", "q2", "g1")
        val types = open(PaperBookTypeActivity::class.java, withPaper(mine.paperId))
        types.findViewById<View>(R.id.rtv_selected_question).performClick()
        val selected = next(types, PaperSelectedQuestionsActivity::class.java)
        val rcv = selected.findViewById<RecyclerView>(R.id.rcv)

        // Look at the first question, then come back.
        tapRow(rcv, 0)
        // Finishing the detail page stands in for the user going back.
        next(selected, PaperQuestionDetailActivity::class.java).finish()
        idle()

        row(rcv, 1).performLongClick()
        confirm(selected, "delTips")
        assertEquals(listOf("q1", "g1"), mine.itemIds)
        assertEquals(2, rcv.adapter!!.itemCount)
    }

    @Test
    fun serverRefusalsAreShownAndAnExpiredSessionSendsToLogin() {
        // A generated paper takes no more questions: the server's message is shown.
        val done = paper("q1", generated = true)
        val detail = open(
            PaperQuestionDetailActivity::class.java,
            Intent().putExtra("paperId", done.paperId).putExtra("questionId", "q2")
        )
        detail.findViewById<View>(R.id.ll_add).performClick()
        idle()
        // The refusal text comes from the server's reply and is shown as a toast.
        assertEquals("试卷已生成，不能再添加题目", latestToast())

        // An empty paper can't be generated.
        val empty = paper()
        val selected = open(PaperSelectedQuestionsActivity::class.java, withPaper(empty.paperId))
        // An empty draft shows the empty status, yet its generate button can still be tapped; the
        // server then refuses the request.
        assertEquals(MultipleStatusView.STATUS_EMPTY, selected.statusView!!.viewStatus)
        pass()
        selected.findViewById<View>(R.id.rtv_generate).performClick()
        confirm(selected, "submitConfirm")
        assertEquals("试卷还没有题目", latestToast())

        // The session expires: the paper list sends to login.
        api.store.sessions.keys.forEach { api.store.expire(it) }
        val records = open(PaperRecordListActivity::class.java)
        // A rejected session makes the list screen start the login activity; it is named by class
        // name here.
        assertEquals(
            "com.telriro.teacher.ui.login.activity.LoginActivity",
            shadowOf(records).nextStartedActivity?.component?.className
        )
    }
}
