/*
 * Binds a mixed list of map-backed rows where a "type" of 0 shows a unit heading and 1 shows a
 * course row; 1 is also used when the key is missing. The nested resolver reads the same key with
 * the same default, so the inflated layout matches the fields that convert binds. The layout
 * registry is filled in init, before any holder is created.
 */
package com.telriro.teacher.ui.makePaper.adapter

import com.chad.library.adapter.base.BaseDelegateMultiAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.teacher.R
import app.multitype.MultiTypeDelegate
import app.util2.getValueOrDefault

class BookCourseUnitListAdapter(data: MutableList<Map<String, Any?>>) : BaseDelegateMultiAdapter<Map<String, Any?>, BaseViewHolder>(data) {

    init {
        setMultiTypeDelegate(BookCourseUnitTypeResolver())
        (getMultiTypeDelegate() as MultiTypeDelegate?)?.apply {
            layouts.put(0, R.layout.item_book_course_unit_list_rcv)
            layouts.put(1, R.layout.item_book_course_list_rcv)
        }
    }

    override fun convert(holder: BaseViewHolder, item: Map<String, Any?>) {
        val itemType = item.getValueOrDefault("type", 1)
        when (itemType) {
            0 -> holder.setText(R.id.tv_unit_name, item.getValueOrDefault("unitName", ""))
            1 -> {
                holder.setText(R.id.tv_course_name, item.getValueOrDefault("courseName", ""))
                holder.setText(R.id.tv_care, item.getValueOrDefault("takeCare", ""))
                // The count is joined to the "题" suffix, so a missing count shows "0题".
                holder.setText(R.id.tv_question_count, item.getValueOrDefault("questionCount", "0") + "题")
            }
        }
    }

    override fun onItemViewHolderCreated(viewHolder: BaseViewHolder, viewType: Int) {
        //标记单元标题类型的条目
        viewHolder.itemView.setTag(viewType == 0)
    }

    class BookCourseUnitTypeResolver : MultiTypeDelegate<Map<String, Any?>>() {

        /**
         * Falls back to 1 when "type" is absent, the same default as convert, so such rows get the
         * course layout.
         */
        override fun getItemType(data: List<Map<String, Any?>>, i: Int): Int {
            return data[i].getValueOrDefault("type", 1)
        }
    }
}
