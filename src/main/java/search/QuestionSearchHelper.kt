package search

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import app.presenter2.ClickDispatcher
import com.blankj.utilcode.util.CacheDiskStaticUtils
import com.telriro.teacher.base.event.UpdateQuestionCountEvent
import com.telriro.teacher.ui.makePaper.activity.PaperBookQuestionSearchActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.lang.ref.WeakReference

/**
 * 组卷页面底栏：搜索入口与“已选N题”。
 *
 * The count starts from the cached "key_cache_paper_question_count_<paperId>" and follows every
 * [UpdateQuestionCountEvent] until [release]. A tap on the count opens the paper's selected
 * questions (ClickDispatcher kind 7); a tap on the search view opens the question search with the
 * ids of the current page.
 *
 * @param paperId the paper being made
 * @param questionPaperId a past or mock paper whose questions are listed
 */
class QuestionSearchHelper(
    searchView: View?,
    private var selectedView: TextView?,
    context: Context,
    val paperId: String?,
    val questionPaperId: String? = null,
    val bookId: String? = null,
    val courseId: String? = null,
    val lexiconId: String? = null,
    val titleName: String? = null,
) {
    /** The page that owns the bar; cleared by [release]. */
    var contextRef: WeakReference<Context>? = WeakReference(context)

    init {
        showCount(CacheDiskStaticUtils.getString("key_cache_paper_question_count_$paperId", "0"))
        selectedView?.setOnClickListener(ClickDispatcher(this))
        searchView?.setOnClickListener { openSearch() }
        EventBus.getDefault().register(this)
    }

    /** Opens the question search with the ids this page was opened with. */
    private fun openSearch() {
        val context = contextRef?.get() ?: return
        val intent = Intent(context, PaperBookQuestionSearchActivity::class.java).apply {
            putExtra("totalPaperId", paperId)
            putExtra("paperId", questionPaperId)
            putExtra("bookId", bookId)
            putExtra("courseId", courseId)
            putExtra("lexiconId", lexiconId)
            putExtra("titleName", titleName)
        }
        context.startActivity(intent)
    }

    private fun showCount(count: String?) {
        selectedView?.text = "已选${count ?: "0"}题"
    }

    /**
     * Type 0 events carry the paper's new question count; "-1" means no count was sent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onQuestionCountChanged(event: UpdateQuestionCountEvent) {
        if (event.type == 0 && event.count != "-1") {
            showCount(event.count)
        }
    }

    /** Stops following the count and drops the page and its views. */
    fun release() {
        EventBus.getDefault().unregister(this)
        selectedView = null
        contextRef = null
    }
}
