/*
 * Binds each student in a class's full roster from a map: avatar, name with number, member ID,
 * gender icon, absence count and archive status. Each optional part is explicitly shown or hidden,
 * and the selected state is set or cleared on every bind, so a recycled row does not carry over
 * the previous student's state. The constructor casts the incoming covariant list to the mutable
 * list type the base adapter takes.
 */
package com.telriro.teacher.ui.classManager.adapter

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.teacher.R
import com.telriro.teacher.view.customView.RTextView
import app.classmanager.callback.DrawableLoader
import app.util2.getValueOrDefault
import app.util2.setVisible
import java.util.Locale

/**
 * 班级内部，全部学员列表Adapter
 */
class ClassAllStudentRcvAdapter(data: MutableList<out Map<String, Any?>>) : BaseQuickAdapter<Map<String,Any?>,BaseViewHolder>(R.layout.item_class_all_student,data as MutableList<Map<String, Any?>>) {
    override fun convert(holder: BaseViewHolder, item: Map<String, Any?>) {

        //学员头像
        val headPortrait:String = getValueOrDefault(item, "headPortrait", "")
        // An empty path sets the default avatar directly without calling Glide. This also replaces
        // any image left from the row's previous use.
        if (headPortrait.isEmpty()) {
            holder.setImageResource(R.id.student_iv_head, R.drawable.img_student_head_default_rectangle)
        } else {
            val url = "https://media.example$headPortrait"
            val ivHead = holder.getViewOrNull<ImageView>(R.id.student_iv_head)
            if (ivHead != null) {
                Glide.with(context).load(url)
                    .placeholder(R.drawable.img_student_head_default_rectangle)
                    .error(R.drawable.img_student_head_default_rectangle)
                    .into(ivHead)
            }
        }

        //学员姓名 学号合并
        val studentName:String = getValueOrDefault(item, "studentName", "")
        val studentNo:String = getValueOrDefault(item, "studentNo", "")
        val studentNameMerge = String.format(Locale.CHINA,"%s%s",studentName,if (studentNo.isEmpty()) "" else "（$studentNo）")
        holder.setText(R.id.student_tv_name,studentNameMerge)

        //学员ID
        val memberNo:String = getValueOrDefault(item, "memberNo", "")
        // The holder sets the text, but visibility goes through the nullable view, so a layout
        // without student_id simply skips the toggle. A non-empty memberNo such as "1024" shows
        // "ID：1024".
        holder.getViewOrNull<View>(R.id.student_id).apply {
            if(memberNo.isNotEmpty()){
                holder.setText(R.id.student_id,"ID："+memberNo)
                this?.setVisible(true)
            }else{
                this?.setVisible(false)
            }
        }

        //学员性别
        if (getValueOrDefault(item, "studentSex", 0) == 1 ){
            // Only a studentSex of 1 shows the female icon; any other value or a missing key shows
            // the male icon. The right drawable is cleared in both branches.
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

        //缺勤次数
        val str:String = getValueOrDefault(item, "absenteeismCount", "")
        // The absence count is read as a String, so "3" shows "缺勤3次". A non-empty count also marks
        // the name and ID views selected, and an empty one clears that flag on both views.
        if(str.isNotEmpty()){
            holder.setGone(R.id.student_tv_thouability,false)
            holder.setText(R.id.student_tv_thouability,"缺勤${str}次")
            holder.getViewOrNull<View>(R.id.student_tv_name)?.isSelected = true
            holder.getViewOrNull<View>(R.id.student_id)?.isSelected = true
        }else{
            holder.setGone(R.id.student_tv_thouability,true)
            holder.getViewOrNull<View>(R.id.student_tv_name)?.isSelected = false
            holder.getViewOrNull<View>(R.id.student_id)?.isSelected = false
        }

        //学员以封存状态
        val isGleboTreasure:Int = getValueOrDefault(item, "archiveStatus", 0)//是否封存状态（0：否,1：是，2：已退学）
        // A value of 0 hides the status view. Value 1 shows "(已封存)" and value 2 shows "(已退学)". Any
        // other non-zero value makes the view visible without setting its text, so it keeps
        // whatever text it last had.
        holder.setGone(R.id.item_class_all_student_summerized,isGleboTreasure == 0)
        holder.setVisible(R.id.item_class_all_student_summerized, isGleboTreasure != 0)
        when(isGleboTreasure){
            1 -> holder.setText(R.id.item_class_all_student_summerized,"(已封存)")
            2 -> holder.setText(R.id.item_class_all_student_summerized,"(已退学)")
        }
    }
}
