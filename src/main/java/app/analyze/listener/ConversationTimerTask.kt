package app.analyze.listener

import android.widget.TextView
import com.telriro.teacher.R
import com.telriro.teacher.ui.questionAnalyze.activity.AssociateGrammarActivity
import com.telriro.teacher.ui.questionAnalyze.fragment.GrammarDetailFragment

/**
 * Runs once after a screen's content changed, for several screens. The kind value picks the
 * branch in run, and only the public constructors set it, so each kind always pairs with the
 * target type its branch casts to.
 */
class ConversationTimerTask private constructor(private val kind: Int, private val target: Any) : Runnable {

    /**
     * 语法选择页的返回栈变化后：标题换成当前 Fragment 的标题，只有在语法详情时才能点“关联”。
     */
    constructor(activity: AssociateGrammarActivity) : this(0, activity)

    override fun run() {
        when (kind) {
            else -> {
                val activity = target as AssociateGrammarActivity
                if (activity.isFinishing) return
                val current = activity.supportFragmentManager.fragments.lastOrNull() ?: return
                activity.findViewById<TextView>(R.id.tv_title)?.text =
                    activity.fragmentTitles[current.javaClass.simpleName] ?: ""
                activity.setSubmitEnabled(current is GrammarDetailFragment)
            }
        }
    }
}
