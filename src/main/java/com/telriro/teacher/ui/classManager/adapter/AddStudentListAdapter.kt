/*
 * Binds student rows from StudentInfo beans, showing the name, an optional student number and a
 * sex icon.
 */
package com.telriro.teacher.ui.classManager.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.teacher.R
import com.telriro.teacher.mvp.classManager.model.bean.StudentInfo

class AddStudentListAdapter(data: MutableList<StudentInfo>) : BaseQuickAdapter<StudentInfo, BaseViewHolder>(
    R.layout.item_add_student2,data){
    override fun convert(holder: BaseViewHolder, item: StudentInfo) {
        // Null and empty numbers both show the bare name. A null name becomes empty, so a row with
        // only number 07 shows （07）.
        if (item.studentNo.isNullOrEmpty()){
            holder.setText(R.id.rv_item_class_name, item.studentName.orEmpty())
        }else{
            holder.setText(R.id.rv_item_class_name, StringBuilder()
                .append(item.studentName.orEmpty())
                .append('（')
                .append(item.studentNo)
                .append('）').toString())
        }
        // studentSex 0 picks the female icon; any other value picks the male one.
        holder.setImageResource(2131296871, if (item.studentSex == 0) R.mipmap.student_female else R.mipmap.student_male)
    }
}
