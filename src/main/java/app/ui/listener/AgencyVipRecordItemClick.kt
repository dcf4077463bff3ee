/*
 * A no-op item-click listener with a private constructor, so the companion's instance is the only
 * one. @JvmField exposes that instance to Java as a static field.
 */
package app.ui.listener

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener

/**
 * VIP 名额充值记录列表的条目点击：记录只供查看，点击不做处理。所有条目共用 [instance]。
 */
class AgencyVipRecordItemClick private constructor() : OnItemClickListener {

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
    }

    companion object {
        @JvmField
        val instance = AgencyVipRecordItemClick()
    }
}
