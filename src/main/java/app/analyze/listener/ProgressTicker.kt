package app.analyze.listener

import com.telriro.teacher.ui.questionAnalyze.activity.AddAnalyzeMainActivity

/**
 * Refreshes the play progress every second unless paused by the user, then
 * re-posts itself.
 */
internal class ProgressTicker(
    private val activity: AddAnalyzeMainActivity,
) : Runnable {
    override fun run() {
        if (!activity.pausedByUser) AddAnalyzeMainActivity.refreshPlayProgress(activity)
        // It re-posts even while paused, and stops only when activity.handler is null.
        activity.handler?.postDelayed(this, 1_000L)
    }
}
