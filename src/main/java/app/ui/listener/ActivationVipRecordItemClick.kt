/*
 * A single stateless object serves as the item-click listener, so every list can share it without
 * creating a new one.
 */
package app.ui.listener

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener

/**
 * 激活VIP记录列表的条目点击：记录只供查看，点击不做处理。
 */
object ActivationVipRecordItemClick : OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
    }
}
