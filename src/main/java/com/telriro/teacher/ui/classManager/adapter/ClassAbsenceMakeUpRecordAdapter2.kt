/*
 * Binds one student's make-up summary row: the name with the student number in full-width
 * parentheses, the number of make-up entries, and a gender icon drawn to the left of the name
 * view.
 */
package com.telriro.teacher.ui.classManager.adapter

import android.graphics.drawable.BitmapDrawable
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.teacher.R
import com.telriro.teacher.view.customView.RTextView
import app.classmanager.callback.DrawableLoader
import app.util2.getValueOrDefault
import java.util.Locale

class ClassAbsenceMakeUpRecordAdapter2(data: MutableList<MutableMap<String, Any>>) : BaseQuickAdapter<MutableMap<String, Any>, BaseViewHolder>(R.layout.item_absence_make_up_record_2,data) {
    override fun convert(holder: BaseViewHolder, item: MutableMap<String, Any>) {

        val studentNo:String = getValueOrDefault(item, "studentNo", "")
        val studentName:String = getValueOrDefault(item, "studentName", "")
        // For example, "Li" with number "S01" gives "Li（S01）", while an empty number leaves just
        // "Li".
        val studentNameMerge = String.format(Locale.CHINA,"%s%s",studentName,if (studentNo.isEmpty()) "" else "（$studentNo）")
        holder.setText(R.id.item_absence_make_up_2_name,studentNameMerge)//学员姓名与学号合并

        // The count is read as a String with a default of "0", so it is shown as received.
        val attendancesCount:String = getValueOrDefault(item, "recordCount", "0")
        holder.setText(R.id.item_absence_make_up_2_count,"缺勤补录：$attendancesCount")

        val sex:Int = getValueOrDefault(item, "studentSex", 0)
        val etStudentSex:RTextView? = holder.getViewOrNull(R.id.item_absence_make_up_2_name)
        etStudentSex?.apply {
            // A studentSex of 0 or a missing key picks the male icon, and every other value picks
            // the female one.
            val bgI = if(sex==0) R.drawable.n1_student_male else R.drawable.n1_student_female
            // If the loader returns null, an empty BitmapDrawable is used so the left slot is
            // still assigned. The right drawable is cleared so a recycled view keeps no stale
            // icon.
            val drawable = DrawableLoader.loadDrawable(bgI, null)?:BitmapDrawable()
            drawableLeft = drawable
            drawableRight = null
            refreshDrawables()
        }
    }
}
