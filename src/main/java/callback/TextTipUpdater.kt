/*
 * Collapses a group announcement or introduction text view to three lines when it runs longer, and
 * keeps the tip and tag views in step with that.
 */
package callback

import android.widget.TextView
import app.util2.setVisible
import com.telriro.teacher.view.customView.RTextView

/**
 * 群公告、群简介的文字排好后执行：超过 3 行时收成 3 行，显示提示 [tipView]（“查看全部”），
 * 否则隐藏提示；[tagView] 随提示选中。
 */
class TextTipUpdater(
    private val textView: TextView,
    private val tipView: RTextView?,
    private val isAnnouncement: Boolean,
    private val tagView: RTextView?,
) : Runnable {
    override fun run() {
        // lineCount reflects the laid-out text, so this must run after layout; for example, five
        // lines become three and the tip shows.
        val overflow = textView.lineCount > 3
        if (overflow) {
            textView.maxLines = 3
            tipView?.text = if (isAnnouncement) "查看完整公告" else "查看完整简介"
        }
        tipView?.setVisible(overflow)
        tipView?.isSelected = overflow
        tagView?.isSelected = overflow
    }
}
