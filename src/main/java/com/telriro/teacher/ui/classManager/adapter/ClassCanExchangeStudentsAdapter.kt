/*
 * Lists the students that can be moved to another class on top of BaseSelectedRcvAdapter. Each row
 * gets an avatar, the name with its number and a gender icon.
 */
package com.telriro.teacher.ui.classManager.adapter

import android.graphics.drawable.BitmapDrawable
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.teacher.R
import com.telriro.teacher.base.adapter.BaseSelectedRcvAdapter
import com.telriro.teacher.view.customView.RTextView
import app.classmanager.callback.DrawableLoader
import app.util2.getValueOrDefault
import app.util2.loadHolderImageDefault
import java.util.Locale

/**
 * 可调班的学员列表Adapter
 */
class ClassCanExchangeStudentsAdapter(data: List<Map<String, Any>>) : BaseSelectedRcvAdapter(R.layout.item_class_all_student_can_exchange, data as MutableList<MutableMap<String, Any>>) {
    override fun convert(holder: BaseViewHolder, item: Map<String, Any?>) {
        // The base class binds its part of the row first; the fields below are then set on top of
        // it.
        super.convert(holder, item)

        //头像
        holder.loadHolderImageDefault(context, getValueOrDefault(item, "headPortrait", ""), R.id.student_iv_head)

        //学员姓名 学号合并
        val studentName:String = getValueOrDefault(item, "studentName", "学员名字")
        // The number is appended in full-width parentheses only when non-empty, and a missing name
        // shows "学员名字".
        val studentNo:String = getValueOrDefault(item, "studentNo", "")
        val studentNameMerge = String.format(Locale.CHINA,"%s%s",studentName,if (studentNo.isEmpty()) "" else "（$studentNo）")
        holder.setText(R.id.student_tv_name,studentNameMerge)

        //性别图标
        if (getValueOrDefault(item, "studentSex", 0) == 1 ){
            // Only a studentSex of 1 gives the female icon; every other value gives the male icon.
            // A null drawable from the loader is replaced by an empty BitmapDrawable.
            val tvName:RTextView? = holder.getViewOrNull(R.id.student_tv_name)
            tvName?.apply {
                val drawable = DrawableLoader.loadDrawable(R.drawable.n1_student_female, null)?:BitmapDrawable()
                drawableLeft = drawable
                drawableRight = null
                refreshDrawables()
            }
        }else{
            val tvName:RTextView? = holder.getViewOrNull(R.id.student_tv_name)
            tvName?.apply {
                val drawable = DrawableLoader.loadDrawable(R.drawable.n1_student_male, null)?:BitmapDrawable()
                drawableLeft = drawable
                drawableRight = null
                refreshDrawables()
            }
        }
    }

}
