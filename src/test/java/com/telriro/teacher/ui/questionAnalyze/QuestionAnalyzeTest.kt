/*
 * Tests the question analysis flow, opened from the home tile titled 题目解析. Its data lives in the
 * AnalyzeStore that AnalyzeEndpoints keeps for the rule's server, and in the main store's
 * vocabulary. fill seeds two textbooks, two questions of the first textbook, one level with one
 * grammar type, and two grammar points. openEditor walks the textbook list, the question list and
 * the editor, building each activity from the intent the previous one started. submit taps the
 * submit button and confirms the tips dialog. The tests then read back what the server holds: the
 * analysis text, the linked grammar ids, or nothing when the session had expired.
 */
package com.telriro.teacher.ui.questionAnalyze

import android.Manifest
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import apiserver.AnalyzeEndpoints
import apiserver.AnalyzeStore
import apiserver.VocabularyStore
import com.telriro.teacher.R
import com.telriro.teacher.testing.ApiServerRule
import com.telriro.teacher.ui.index.HomeTiles
import com.telriro.teacher.ui.login.activity.LoginActivity
import com.telriro.teacher.ui.questionAnalyze.activity.AddAnalyzeMainActivity
import com.telriro.teacher.ui.questionAnalyze.activity.AssociateGrammarActivity
import com.telriro.teacher.ui.questionAnalyze.activity.BookChoiceActivity
import com.telriro.teacher.ui.questionAnalyze.activity.QuestionChoiceActivity
import com.telriro.teacher.view.dialog.DoubleShowToastDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import v6.AnalyzeRecordDialog
import org.robolectric.shadows.ShadowMediaPlayer
import com.xiao.nicevideoplayer.NiceVideoPlayer
import com.telriro.teacher.testing.idle

/** Question analysis (jobs 72, 73): pick a textbook and a question, write its analysis, link grammar points. */
@RunWith(RobolectricTestRunner::class)
class QuestionAnalyzeTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun cleanUp() = HomeTiles.cleanUp()

    /**
     * A getter, so each access asks AnalyzeEndpoints for the store of the rule's current server
     * instead of keeping one.
     */
    private val data: AnalyzeStore get() = AnalyzeEndpoints.storeOf(api.server)

    private fun fill() {
        data.books += AnalyzeStore.Book("b1", "标准日本语初级", "王老师", "人民教育出版社")
        data.books += AnalyzeStore.Book("b2", "标准日本语中级", "王老师", "人民教育出版社")
        // Both questions belong to b1, which is why openEditor expects two rows for the first
        // textbook; b2 is only there for the search.
        data.addQuestion(AnalyzeStore.Question("q1", "b1", "私は学生です。", listOf("がくせい", "せんせい")))
        data.addQuestion(AnalyzeStore.Question("q2", "b1", "これは本です。", listOf("ほん", "はな")))
        // The level is a lexicon in the main store's vocabulary. The grammar type and grammar
        // points refer to it by the id n5, and the points refer to their type by t1.
        api.store.vocabulary.lexicons += VocabularyStore.Lexicon("n5", "N5")
        data.grammarTypes += AnalyzeStore.GrammarType("t1", "n5", "助词")
        // Only g1 has a video path. Its explanation 判断句 is what the detail screens are checked
        // against.
        data.grammars += AnalyzeStore.Grammar("g1", "n5", "t1", "～は～です", explain = "判断句", videoPath = "/videos/g1.mp4")
        data.grammars += AnalyzeStore.Grammar("g2", "n5", "t1", "～も～です", explain = "也是")
    }

    /** Signs in, taps the home tile, the first textbook and its first question; gives the question list and the editor. */
    private fun openEditor(): Pair<QuestionChoiceActivity, AddAnalyzeMainActivity> {
        val books = HomeTiles.open(HomeTiles.openTile(api, 8, "题目解析"), BookChoiceActivity::class.java)
        HomeTiles.pause()
        HomeTiles.rowWith(books.findViewById(R.id.rcv), "标准日本语初级").performClick()
        val questions = HomeTiles.open(shadowOf(books).nextStartedActivity, QuestionChoiceActivity::class.java)
        // Exactly the two questions of b1 must be listed. The first row is q1, whose saved data
        // the tests read back.
        assertEquals(2, HomeTiles.rows(questions.findViewById(R.id.rcv)).size)
        HomeTiles.rows(questions.findViewById(R.id.rcv))[0].performClick()
        // Both activities are returned, because writeAnalysis checks afterwards that the question
        // list lost a row.
        return questions to HomeTiles.open(shadowOf(questions).nextStartedActivity, AddAnalyzeMainActivity::class.java)
    }

    /**
     * The editor lists the picked question as its first row.
     */
    private fun questionRow(editor: AddAnalyzeMainActivity): View = HomeTiles.rows(editor.findViewById(R.id.rcv))[0]

    /** Taps "提交解析" and confirms. */
    private fun submit(editor: AddAnalyzeMainActivity) {
        editor.findViewById<View>(R.id.rl_btn).performClick()
        idle()
        // The tips dialog is looked up by its fragment tag; the cast fails the test if that tag
        // holds another type.
        val tips = editor.supportFragmentManager.findFragmentByTag("submitAnalyzeTips") as DoubleShowToastDialog
        // The right-hand button confirms the submission; idle then lets the save request and its
        // reply run.
        tips.requireView().findViewById<TextView>(R.id.tv_toast_right).performClick()
        idle()
    }

    /**
     * The analysis text written for a question is saved; the question leaves the list of questions to do.
     * The voice button opens the recording panel (recording itself needs a microphone, which no stand-in gives).
     */
    @Test
    fun writeAnalysis() {
        fill()
        val (questions, editor) = openEditor()
        // RECORD_AUDIO is granted before the voice tap, which is expected to show the recording
        // popup.
        shadowOf(editor.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        questionRow(editor).findViewById<View>(R.id.llRecord).performClick()
        // The recording panel is a popup window found through the application's shadow, and must
        // be of type AnalyzeRecordDialog.
        val recording = shadowOf(editor.application).latestPopupWindow as AnalyzeRecordDialog
        assertTrue(recording.isShowing)
        recording.dismiss()
        questionRow(editor).findViewById<View>(R.id.tvAnalyze).performClick()
        // The analysis text is typed into the latest dialog, not into the editor's row.
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.et_input).setText("は提示主题")
        dialog.findViewById<View>(R.id.tv_input_confirm).performClick()
        idle()
        // The row must show the text before submitting, so a display failure is told apart from a
        // save failure.
        assertEquals("は提示主题", questionRow(editor).findViewById<TextView>(R.id.textAnalyzeTV).text.toString())
        submit(editor)
        assertEquals("题目解析保存成功!", HomeTiles.toast())
        assertEquals("は提示主题", data.questions.getValue("q1").analysis)
        assertTrue(editor.isFinishing)
        // After the save, the question list keeps one row, because q1 has left the questions to
        // do.
        assertEquals(1, HomeTiles.rows(questions.findViewById(R.id.rcv)).size)
    }

    /** The textbook search, and a save after the session expired: the login page, nothing saved. */
    @Test
    fun searchBooksAndExpiredSave() {
        fill()
        val books = HomeTiles.open(HomeTiles.openTile(api, 8, "题目解析"), BookChoiceActivity::class.java)
        books.findViewById<View>(R.id.rtv_search).performClick()
        idle()
        // The search opens as a fragment; the last fragment added is taken as the search view.
        val found = books.supportFragmentManager.fragments.last().requireView()
        found.findViewById<EditText>(R.id.edt_input).setText("中级")
        // The search is run through the keyboard's search action on the input field.
        found.findViewById<EditText>(R.id.edt_input).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idle()
        // Only the textbook whose title contains 中级 may be listed.
        assertEquals(listOf("标准日本语中级"), HomeTiles.texts(found.findViewById(R.id.rcv), R.id.tvTitle))

        // The editor is reached by a new walk from the home tile; the question list it returns is
        // not needed here.
        val (_, editor) = openEditor()
        // Sessions are expired only after the editor is open, so the only request refused is the
        // save.
        api.store.sessions.keys.forEach { api.store.expire(it) }
        submit(editor)
        assertEquals("登录已过期，请重新登录!", HomeTiles.toast())
        assertEquals(LoginActivity::class.java.name, shadowOf(editor).nextStartedActivity.component?.className)
        // q1's analysis stays the empty string, so the refused save changed nothing.
        assertEquals("", data.questions.getValue("q1").analysis)
    }

    /** A grammar point picked by level, type and name is linked to the question and saved with it. */
    @Test
    fun linkGrammarByLevelAndType() {
        fill()
        val (_, editor) = openEditor()
        questionRow(editor).findViewById<View>(R.id.llAssociateGrammar).performClick()
        val grammar = HomeTiles.open(shadowOf(editor).nextStartedActivity, AssociateGrammarActivity::class.java)
        // A lambda, because each tap replaces the fragment, so the list has to be looked up again
        // every time.
        val list = { grammar.supportFragmentManager.fragments.last().requireView().findViewById<RecyclerView>(R.id.rcv) }
        // The rows are the level, the type and the grammar name, in order; each tap is expected to
        // open the next list.
        for (row in listOf("N5", "助词", "～は～です")) {
            HomeTiles.rowWith(list(), row).performClick()
            idle()
            // Back shows this level's list again, and its row opens the next level anew.
            grammar.findViewById<View>(R.id.iv_back).performClick()
            idle()
            HomeTiles.rowWith(list(), row).performClick()
            idle()
        }
        // After the third row, the last fragment is g1's detail, showing its explanation.
        assertEquals("判断句", grammar.supportFragmentManager.fragments.last().requireView()
            .findViewById<TextView>(R.id.tv_commentary).text.toString())
        // Linking must finish the grammar activity and return to the editor.
        grammar.findViewById<View>(R.id.fl_associate).performClick()
        idle()
        assertTrue(grammar.isFinishing)
        // Before submitting, the editor's list is looked up for a row with the linked grammar's
        // name.
        HomeTiles.rowWith(editor.findViewById(R.id.rcv), "～は～です")
        submit(editor)
        // Only g1 may be saved as linked to q1.
        assertEquals(listOf("g1"), data.questions.getValue("q1").grammarIds)
    }

    /** The grammar search: a grammar point found by name opens its detail, whose video plays. */
    @Test
    fun searchGrammarAndWatchItsVideo() {
        // The shadow player reports 60,000 ms for any media it opens, so the grammar video has a
        // length when played.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        fill()
        val (_, editor) = openEditor()
        questionRow(editor).findViewById<View>(R.id.llAssociateGrammar).performClick()
        val grammar = HomeTiles.open(shadowOf(editor).nextStartedActivity, AssociateGrammarActivity::class.java)
        val grades = grammar.supportFragmentManager.fragments.last().requireView()
        // The search text は is expected to match g1 by its name.
        grades.findViewById<EditText>(R.id.edt_input).setText("は")
        grades.findViewById<EditText>(R.id.edt_input).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idle()
        // Search results go to rcv_grammar, not to the level list.
        HomeTiles.rowWith(grades.findViewById(R.id.rcv_grammar), "～は～です").performClick()
        idle()
        val detail = grammar.supportFragmentManager.fragments.last().requireView()
        assertEquals("判断句", detail.findViewById<TextView>(R.id.tv_commentary).text.toString())
        detail.findViewById<View>(R.id.iv_video_play).performClick()
        idle()
        // After idle, the player in the detail must report that it is playing.
        assertTrue(detail.findViewById<NiceVideoPlayer>(R.id.nice_video_player).isPlaying)
    }
}
