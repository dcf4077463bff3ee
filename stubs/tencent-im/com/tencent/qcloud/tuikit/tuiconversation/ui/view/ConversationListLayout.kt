// Stand-in for TUIKit's TUIConversation (com.tencent.qcloud.tuikit.tuiconversation): the list of conversations.
package com.tencent.qcloud.tuikit.tuiconversation.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tencent.qcloud.tuikit.tuiconversation.presenter.ConversationPresenter
import com.tencent.qcloud.tuikit.tuiconversation.ui.interfaces.OnItemClickListener
import com.tencent.qcloud.tuikit.tuiconversation.ui.interfaces.OnItemLongClickListener

/**
 * The list of the logged-in user's conversations, with the look of its rows and what taps do.
 */
class ConversationListLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {
    internal var presenter: ConversationPresenter? = null

    init {
        layoutManager = LinearLayoutManager(context)
        setAdapter(ConversationListAdapter())
    }

    override fun getAdapter(): ConversationListAdapter? = super.getAdapter() as ConversationListAdapter?

    /** Text size (sp) of the titles. */
    fun setItemTopTextSize(size: Int) {
        adapter?.topTextSize = size
        adapter?.onViewNeedRefresh()
    }

    /** Text size (sp) of the last messages. */
    fun setItemBottomTextSize(size: Int) {
        adapter?.bottomTextSize = size
        adapter?.onViewNeedRefresh()
    }

    /** Text size (sp) of the times. */
    fun setItemDateTextSize(size: Int) {
        adapter?.dateTextSize = size
        adapter?.onViewNeedRefresh()
    }

    /** Corner radius of the avatars in pixels. */
    fun setItemAvatarRadius(radius: Int) {
        adapter?.avatarRadius = radius
        adapter?.onViewNeedRefresh()
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        adapter?.onItemClickListener = listener
    }

    fun setOnItemLongClickListener(listener: OnItemLongClickListener?) {
        adapter?.onItemLongClickListener = listener
    }

    /** Loads the conversations from position [nextSeq] (0: the whole list anew). */
    fun loadConversation(nextSeq: Long) {
        presenter?.loadConversation(nextSeq)
    }

    /** Empties the list, e.g. after logging out. */
    fun clearConversationLists() {
        adapter?.clear()
    }
}
