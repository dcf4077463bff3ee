/*
 * Fragment back-stack observer that schedules a ConversationTimerTask for the grammar activity on
 * the main thread.
 */
package app.analyze.listener

import androidx.fragment.app.FragmentManager
import com.blankj.utilcode.util.ThreadUtils
import com.telriro.teacher.ui.questionAnalyze.activity.AssociateGrammarActivity

/**
 * Posts a [ConversationTimerTask] 300 ms after each back-stack change.
 */
internal class BackStackListener(
    private val activity: AssociateGrammarActivity,
) : FragmentManager.OnBackStackChangedListener {
    override fun onBackStackChanged() {
        // Each change posts a new task and none are cancelled, so several quick changes queue
        // several runs.
        ThreadUtils.getMainHandler().postDelayed(ConversationTimerTask(activity), 300L)
    }
}
