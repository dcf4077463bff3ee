/*
 * Binds a mixed list of map rows into two row layouts, lexicon rows and student rows.
 * LeftItemTypeProvider reads each row's "type" to pick the layout, and convert reads the same key
 * with the same default of 2 to pick what to fill, so the two must agree.
 */
package com.telriro.teacher.ui.classManager.fragment

import android.graphics.drawable.BitmapDrawable
import com.chad.library.adapter.base.BaseDelegateMultiAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.teacher.R
import com.telriro.teacher.view.customView.RTextView
import app.classmanager.callback.DrawableLoader
import app.util2.getValueOrDefault

class LeftAdapter(data: MutableList<Map<String, Any>>) : BaseDelegateMultiAdapter<Map<String, Any>, BaseViewHolder>(data){

    init {
        //多布局处理
        setMultiTypeDelegate(LeftItemTypeProvider())
        //多布局加载
        getMultiTypeDelegate()?.let {
            it.addItemType(1, R.layout.class_student_task_item_left)
            it.addItemType(2, R.layout.class_student_task_item_left_lexicon)
        }
    }

    override fun convert(holder: BaseViewHolder, item: Map<String, Any>) {
        // Defaults to 2 like LeftItemTypeProvider, so a row without "type" is bound as a lexicon
        // row in the lexicon layout.
        val type = item.getValueOrDefault("type", 2).toInt()

        if (type == 2) {
            //词库
            holder.setText(R.id.tv_name,item.getValueOrDefault("lexiconName", ""))
        }else{
            //学生
            holder.setText(R.id.rtv_name,item.getValueOrDefault("studentName", ""))
            //具体操作
            val sex = item.getValueOrDefault("studentSex", 0).toInt()
            // Only studentSex 1 gets the girl icon; any other value, including a missing key read
            // as the default 0, gets the boy icon.
            if (sex == 1) {
                holder.getViewOrNull<RTextView>(R.id.rtv_name)?.let {
                    // Falls back to an empty BitmapDrawable when loading returns null; both icon
                    // states get the same drawable, and updateIcon applies them.
                    val drawable = DrawableLoader.load(R.mipmap.icon_student_name_girl, null) ?: BitmapDrawable()
                    it.iconPressed = drawable
                    it.iconNormal = drawable
                    it.updateIcon()
                }
            }else {
                holder.getViewOrNull<RTextView>(R.id.rtv_name)?.let {
                    val drawable = DrawableLoader.load(R.mipmap.icon_student_name_boy, null) ?: BitmapDrawable()
                    it.iconPressed = drawable
                    it.iconNormal = drawable
                    it.updateIcon()
                }
            }
            holder.setText(R.id.tv_num,"(${item.getValueOrDefault("studentNo", "没有学号")})")
        }

    }
}
