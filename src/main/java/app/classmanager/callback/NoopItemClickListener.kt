/*
 * A shared, stateless item-click listener that accepts every click and does nothing. It serves
 * lists whose rows should not react to taps.
 */
package app.classmanager.callback

import android.view.View
import app.listener.ItemClickListener
import com.chad.library.adapter.base.BaseQuickAdapter

object NoopItemClickListener : ItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // 点击条目不做处理
    }
}
