/*
 * Drives the vocabulary recording screens under Robolectric against the in-process API server.
 * setUp fills its vocabulary store with two lexicons and four words, with w4 already recorded
 * (wordStatus 2, with a voice path). Word lists are read through labels, which collects each
 * adapter row's tv_label text. Rows, taps, screen opening and time steps come from the
 * PaperVocabularyScreens helpers. The record test holds the record button with hand-built
 * MotionEvents, writes the audio file itself and checks the uploaded bytes in the server's media
 * map. The paging tests add words beyond twenty and trigger load-more.
 */
package com.telriro.teacher.ui.vocabulary

import android.Manifest
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import apiserver.VocabularyStore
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
import com.telriro.teacher.ui.index.activity.MainActivity
import com.telriro.teacher.ui.login.activity.LoginActivity
import com.telriro.teacher.ui.vocabulary.activity.VocabularyRecordFinishListActivity
import com.telriro.teacher.ui.vocabulary.activity.VocabularyVoiceRecordDetailActivity
import com.telriro.teacher.ui.vocabulary.activity.VocabularyVoiceRecordListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * Vocabulary recording (home tile 7): the words waiting for a voice, filtered by lexicon, status
 * and word; a word recorded and saved; the finished recordings.
 */
@RunWith(RobolectricTestRunner::class)
class VocabularyRecordTest {

    @get:Rule
    val api = ApiServerRule()

    private val words get() = api.store.vocabulary

    @Before
    fun setUp() {
        words.lexicons += VocabularyStore.Lexicon("1", "N1词汇")
        words.lexicons += VocabularyStore.Lexicon("2", "N2词汇")
        words.words += VocabularyStore.Word("w1", "1", "学生", "がくせい", "私は学生です。", "がくせい")
        words.words += VocabularyStore.Word("w2", "2", "先生", "せんせい", "田中先生です。", "せんせい")
        words.words += VocabularyStore.Word("w3", "2", "学校", "がっこう", "学校へ行きます。", "がっこう")
        // w4 starts recorded, so it is absent from the waiting list and is the only entry in the
        // finished list and in the "已录制" filter.
        words.words += VocabularyStore.Word("w4", "1", "本", "ほん", "これは本です。", "ほん").apply {
            wordStatus = 2
            voicePath = "/files/w4.aac"
        }
    }

    /**
     * Gives one label per adapter position, in adapter order, so list comparisons also check
     * ordering.
     */
    private fun labels(list: RecyclerView) = (0 until list.adapter!!.itemCount).map {
        row(list, it).findViewById<TextView>(R.id.tv_label).text.toString()
    }

    /** The home screen's tile 7 opens the word list. */
    private fun openWordList(): VocabularyVoiceRecordListActivity {
        signIn(api, listOf(6, 7))
        val home = open(MainActivity::class.java)
        tapRow(home.findViewById(R.id.rcv), 1)
        return next(home, VocabularyVoiceRecordListActivity::class.java)
    }

    @Test
    fun recordAWordsVoiceAndSaveIt() {
        val list = openWordList()
        val rcv = list.findViewById<RecyclerView>(R.id.rcv)
        // w4 is left out because it is already recorded; the other three keep their insertion
        // order.
        assertEquals(listOf("学生", "先生", "学校"), labels(rcv))
        assertEquals("未录制", row(rcv, 1).findViewById<TextView>(R.id.tv_status).text.toString())

        // The word's page, once the microphone may be used.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        tapRow(rcv, 1)
        val detail = next(list, VocabularyVoiceRecordDetailActivity::class.java)
        pass(1000)
        assertEquals("先生", detail.findViewById<TextView>(R.id.tv_vocabulary_name).text.toString())
        assertEquals("所属词库：N2词汇", detail.findViewById<TextView>(R.id.rtv_belong_level).text.toString())
        assertEquals("田中先生です。", detail.findViewById<TextView>(R.id.tv_example).text.toString())

        // A tap too short to be a recording is refused.
        val record = detail.findViewById<View>(R.id.iv_record)
        // Down and up arrive with no time passed between them, so the screen refuses the press as
        // too short and leaves the save button disabled.
        record.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN))
        record.dispatchTouchEvent(touch(MotionEvent.ACTION_UP))
        idle()
        assertEquals("录制时间过短，请重新录制!", latestToast())
        assertFalse(detail.findViewById<View>(R.id.rl_btn).isEnabled)

        // Hold the record button for a second (the microphone writes the file), then let go.
        record.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN))
        // The file at the activity's recordPath gets 2048 bytes, the size checked later on the
        // server's media.
        File(detail.recordPath).apply { parentFile!!.mkdirs() }.writeBytes(ByteArray(2048) { it.toByte() })
        // One second passes between press and release, enough for the screen to accept the
        // recording.
        pass(1000)
        record.dispatchTouchEvent(touch(MotionEvent.ACTION_UP))
        idle()
        assertTrue(detail.findViewById<View>(R.id.rl_btn).isEnabled)

        // Save: the file is uploaded and the word keeps its voice; the list drops the word.
        detail.findViewById<View>(R.id.rl_btn).performClick()
        idle()
        tapDialog(R.id.tv_dialog_confirm)
        // w2 is 先生, the word at row 1 that was recorded.
        val saved = words.words.first { it.wordId == "w2" }
        assertEquals(2, saved.wordStatus)
        // The uploaded file is stored under the word's new voicePath with the same 2048 bytes
        // written above.
        assertEquals(2048, api.store.media[saved.voicePath]?.size)
        assertEquals("录音保存成功!", latestToast())
        assertTrue(detail.isFinishing)
        // 先生 now has status 2, so the refreshed list keeps only the two unrecorded words.
        assertEquals(listOf("学生", "学校"), labels(rcv))
    }

    @Test
    fun filterTheWordsByLexiconStatusAndWord() {
        val list = openWordList()
        pass()
        list.findViewById<View>(R.id.ll_filter).performClick()
        // The 400 ms step lets the popup finish showing before its views are used.
        pass(400)
        val popup = list.filter!!
        assertTrue(popup.isShowing)

        // Lexicon N2, status "未录制", words with 学.
        tapRow(popup.levelRecycler!!, 1)
        popup.searchEdit!!.setText("学")
        popup.submitView!!.performClick()
        idle()
        assertEquals(listOf("学校"), labels(list.findViewById(R.id.rcv)))

        // Any lexicon, status "已录制".
        pass()
        list.findViewById<View>(R.id.ll_filter).performClick()
        idle()
        // The same popup instance is reused and row 1 is tapped again. The expected 本 belongs to
        // lexicon 1, which shows that the N2 filter no longer applies.
        tapRow(popup.levelRecycler!!, 1)
        tapRow(popup.statusRecycler!!, 2)
        // The search text must be cleared, or 学 would still exclude 本.
        popup.searchEdit!!.setText("")
        popup.submitView!!.performClick()
        idle()
        assertEquals(listOf("本"), labels(list.findViewById(R.id.rcv)))
    }

    @Test
    fun noWordsShowTheEmptyViewAndAnExpiredSessionSendsToLogin() {
        // With no words at all, the list's status view switches to its empty state.
        words.words.clear()
        val list = openWordList()
        assertEquals(MultipleStatusView.STATUS_EMPTY, list.statusView!!.viewStatus)

        // Every session is expired, so the query made by submitting the filter is refused and the
        // app opens the login page.
        api.store.sessions.keys.forEach { api.store.expire(it) }
        pass()
        list.findViewById<View>(R.id.ll_filter).performClick()
        pass(400)
        list.filter!!.submitView!!.performClick()
        idle()
        assertEquals(LoginActivity::class.java.name, shadowOf(list).nextStartedActivity?.component?.className)
    }

    @Test
    fun theListLoadsTwentyWordsAPage() {
        (5..26).forEach { words.words += VocabularyStore.Word("w$it", "1", "単語$it", "", "", "") }
        val list = openWordList()
        val rcv = list.findViewById<RecyclerView>(R.id.rcv)
        assertEquals(20, rcv.adapter!!.itemCount)
        list.refreshLayout!!.autoLoadMore()
        // Two seconds of main-looper time let the load-more request and its list update finish.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        assertEquals(25, rcv.adapter!!.itemCount)
        assertEquals(2, list.pageNo)
    }

    @Test
    fun finishedRecordingsAreListed() {
        // Signs in without the second argument that openWordList passes, then opens the finished
        // list directly.
        signIn(api)
        val finished = open(VocabularyRecordFinishListActivity::class.java)
        assertEquals(listOf("本"), labels(finished.findViewById(R.id.rcv)))
        assertEquals("已录制", row(finished.findViewById(R.id.rcv), 0).findViewById<TextView>(R.id.tv_status).text.toString())
    }

    @Test
    fun finishedRecordingsLoadTwentyAPage() {
        (5..25).forEach { words.words += VocabularyStore.Word("w$it", "1", "単語$it", "", "", "").apply { wordStatus = 2 } }
        signIn(api)
        val finished = open(VocabularyRecordFinishListActivity::class.java)
        val rcv = finished.findViewById<RecyclerView>(R.id.rcv)
        assertEquals(20, rcv.adapter!!.itemCount)
        finished.refreshLayout!!.autoLoadMore()
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        assertEquals(22, rcv.adapter!!.itemCount)
    }

    /**
     * Both timestamps are taken now, so the length of a press comes only from the time advanced
     * between the down and up events.
     */
    private fun touch(action: Int): MotionEvent =
        MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10f, 10f, 0)
}
