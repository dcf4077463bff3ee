// Stand-in for TUIKit's TUICore (com.tencent.qcloud.tuicore): the rows of a pop-up menu.
package com.tencent.qcloud.tuicore.component.action

import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

/**
 * Shows each PopMenuAction of a pop-up menu list as a row with its label.
 */
class PopDialogAdapter : BaseAdapter() {
    private var actions: List<PopMenuAction> = emptyList()

    fun setDataSource(dataSource: List<PopMenuAction>) {
        actions = dataSource
        notifyDataSetChanged()
    }

    override fun getCount() = actions.size

    override fun getItem(position: Int): PopMenuAction = actions[position]

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val row = convertView as? TextView ?: TextView(parent.context).apply {
            val padding = (12 * resources.displayMetrics.density).toInt()
            setPadding(padding, padding, padding, padding)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        }
        row.text = actions[position].actionName
        return row
    }
}
