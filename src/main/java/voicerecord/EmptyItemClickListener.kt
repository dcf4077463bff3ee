/*
 * Supplies one shared item-click listener whose handler ignores every click, for lists whose rows
 * need no action.
 */
package voicerecord

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import listener.ItemClickListener

/** 不做任何处理的列表项点击监听 */
class EmptyItemClickListener : ItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {}

    companion object {
        val instance = EmptyItemClickListener()
    }

}
