/*
 * Runs one of three deferred UI updates, chosen by which constructor built it. Kind 0 fills or
 * refreshes the member list of GroupMemberSelectActivity. Kind 20 sets AssociateGrammarActivity's
 * title and submit button from its top fragment. Every other kind closes the
 * ConversationListFragment's popup, and only that fragment's constructor produces such a kind. The
 * target is kept as Any and cast back in run by kind, so each branch sees only the type its
 * constructor took.
 */
package app.analyze.listener

import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.chat.callback2.SearchTextWatcher
import app.ui.listener.MultiClickListener
import app.ui.listener.ViewEventDispatcher
import com.telriro.teacher.R
import com.telriro.teacher.ui.questionAnalyze.activity.AssociateGrammarActivity
import com.telriro.teacher.ui.questionAnalyze.fragment.GrammarDetailFragment
import com.telriro.teacher.ui.txIM.activity.GroupMemberSelectActivity
import com.telriro.teacher.ui.txIM.adapter.GroupMemberListAdapter
import com.telriro.teacher.ui.txIM.fragment.ConversationListFragment
import com.telriro.teacher.view.customView.java.SideBar

/**
 * 延后在主线程执行的任务，按构造时的目标分 kind：
 * - 选择@成员页：成员排好序后显示列表，并接上搜索框、字母索引和点击选择；
 * - 会话列表：长按菜单弹出一段时间后自动关闭；
 * - 语法选择页：返回栈变化后，标题换成当前 Fragment 的标题，只有在语法详情时才能点“关联”。
 */
class ConversationTimerTask private constructor(private val kind: Int, private val target: Any) : Runnable {

    constructor(activity: GroupMemberSelectActivity) : this(0, activity)

    constructor(fragment: ConversationListFragment) : this(1, fragment)

    constructor(activity: AssociateGrammarActivity) : this(20, activity)

    override fun run() {
        when (kind) {
            0 -> {
                val activity = target as GroupMemberSelectActivity
                // Returns with no change while memberList is null.
                val members = activity.memberList ?: return
                // The first run with a list creates the adapter, the layout manager and the
                // listeners. Later runs only pass the new list to setList, so the listeners are
                // attached once.
                if (activity.adapter == null) {
                    val adapter = GroupMemberListAdapter(members)
                    adapter.setOnItemClickListener(ViewEventDispatcher(activity))
                    activity.adapter = adapter
                    val layoutManager = LinearLayoutManager(activity)
                    activity.layoutManager = layoutManager
                    // If a view is missing, it is skipped, but the adapter and layout manager are
                    // still stored on the activity.
                    activity.findViewById<RecyclerView>(R.id.rcv)?.let {
                        it.layoutManager = layoutManager
                        it.adapter = adapter
                    }
                    activity.findViewById<EditText>(R.id.edt_search_input)
                        ?.addTextChangedListener(SearchTextWatcher(activity))
                    activity.findViewById<SideBar>(R.id.sideBar)
                        ?.setOnTouchingLetterChangedListener(MultiClickListener(activity))
                } else {
                    activity.adapter?.setList(members)
                }
            }
            20 -> {
                val activity = target as AssociateGrammarActivity
                if (activity.isFinishing) return
                // The last fragment in the manager's list is taken as the current one. If there
                // are no fragments, the title and the button stay unchanged.
                val current = activity.supportFragmentManager.fragments.lastOrNull() ?: return
                activity.findViewById<TextView>(R.id.tv_title)?.text =
                    activity.fragmentTitles[current.javaClass.simpleName] ?: ""
                activity.setSubmitEnabled(current is GrammarDetailFragment)
            }
            else -> {
                val fragment = target as ConversationListFragment
                // pendingRunnable is cleared before the popup is dismissed. If popupWindow is
                // null, the dismiss is skipped.
                fragment.pendingRunnable = null
                fragment.popupWindow?.dismiss()
            }
        }
    }
}
