/*
 * Binds map rows into two layouts chosen by RightBigItemTypeProvider. Only type 2 rows are filled
 * in, and each one hosts a nested horizontal list of its "contents" strings, shown by
 * RightAdapter.
 */
package com.telriro.teacher.ui.classManager.fragment

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseDelegateMultiAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.teacher.R
import app.util2.getListValue
import app.util2.getValueOrDefault

class RightBigAdapter(data: MutableList<Map<String, Any>>) : BaseDelegateMultiAdapter<Map<String, Any>, BaseViewHolder>(data) {
    init {
        //多布局处理
        setMultiTypeDelegate(RightBigItemTypeProvider())
        //多布局加载
        getMultiTypeDelegate()?.let {
            it.addItemType(1, R.layout.class_student_task_item_right_big)
            it.addItemType(2, R.layout.class_student_task_item_right_big_lexicon)
        }
    }

    override fun convert(holder: BaseViewHolder, item: Map<String, Any>) {
        // Defaults to 1 like RightBigItemTypeProvider, so a row without "type" gets the first
        // layout and nothing is bound.
        val type = item.getValueOrDefault("type", 1).toInt()
        if (type == 2) {
            //设置recycler
            holder.getViewOrNull<RecyclerView>(R.id.rcv_lexicon)?.let { rcv ->
                //获取适配器
                val adapter = rcv.adapter
                // A recycled holder already carries a RightAdapter, so its list is swapped instead
                // of building a new layout manager and adapter on each bind.
                if (adapter is RightAdapter) {
                    adapter.setList(item.getListValue<MutableList<String>>("contents"))
                }else {
                    val flexbox = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                    rcv.layoutManager = flexbox
                    rcv.adapter = RightAdapter(item.getListValue("contents"))
                }
            }
        }
    }
}
