/*
 * Shows transfer-in records, using one of four layouts for each row. MyBaseDelegateMultiAdapter
 * takes the type-to-layout pairs from getLayoutPairs and asks getViewTypeForPosition for each
 * row's type. convert then fills whichever views that layout has, using getViewOrNull so that
 * views missing from a layout are skipped.
 */
package com.telriro.teacher.ui.classManager.adapter

import android.graphics.drawable.BitmapDrawable
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.teacher.R
import com.telriro.teacher.base.adapter.MyBaseDelegateMultiAdapter
import com.telriro.teacher.view.customView.RTextView
import app.classmanager.callback.DrawableLoader
import n1.DateFormatter
import app.util2.getValueOrDefault
import java.util.Locale

/**
 * 转入记录
 */
class ClassStudentTransferInRecordAdapter(data: MutableList<Map<String, Any>>) :
    MyBaseDelegateMultiAdapter<Map<String, Any>, BaseViewHolder>(data) {
    /**
     * Pairs view types 1 to 4 with their layouts; every value getViewTypeForPosition returns must
     * appear here.
     */
    override fun getLayoutPairs(): MutableList<Pair<Int, Int>> {
        return mutableListOf<Pair<Int, Int>>().also { list ->
            list.add(Pair(1, R.layout.adapter_class_manager_transfer_in_record_1))
            list.add(Pair(2, R.layout.adapter_class_manager_transfer_in_record_2))
            list.add(Pair(3, R.layout.adapter_class_manger_transfer_in_record_3))
            list.add(Pair(4, R.layout.adapter_class_manager_transfer_in_record_4))
        }
    }

    /**
     * System transfers (operateType 0, which is also the default) always get type 3, whatever
     * their status. Otherwise transferStatus picks the type: 0 gives 4, -1 gives 2, 1 gives 1, and
     * any other value gives 3. For example, operateType 1 with status -1 uses layout type 2.
     */
    override fun getViewTypeForPosition(data: List<Map<String, Any>>, position: Int): Int {
        /** transferStatus -1:已驳回 0:已同意 1:等待通过  operateType  0：系统转入 */
        return if (data[position].getValueOrDefault("operateType", 0).toInt() == 0) {
            3
        } else {
            when (data[position].getValueOrDefault("transferStatus", 0).toInt()) {
                0 -> 4
                -1 -> 2
                1 -> 1
                else -> 3
            }
        }
    }

    override fun convert(holder: BaseViewHolder, item: Map<String, Any>) {
        val studentName = item.getValueOrDefault("studentName", "学员名字")
        val studentNo = item.getValueOrDefault("studentNo", "")
        holder.setText(
            R.id.tv_student_name,
            String.format(
                Locale.CHINA,
                "%s%s", studentName,
                if (studentNo.isEmpty()) "" else "（${studentNo}）"
            )
        )
        // studentSex 1 puts icon_woman at both ends of the name, and any other value, including
        // the default 0, puts icon_manick. An empty BitmapDrawable is used when DrawableLoader
        // returns null, and refreshDrawables applies the icons.
        if (item.getValueOrDefault("studentSex", 0).toInt() == 1) {
            holder.getViewOrNull<RTextView>(R.id.tv_student_name)?.apply {
                (DrawableLoader.load(
                    R.drawable.icon_woman, null
                ) ?: BitmapDrawable()).also {
                    iconStart = it
                    iconEnd = it
                }
                refreshDrawables()
            }
        } else {
            holder.getViewOrNull<RTextView>(R.id.tv_student_name)?.apply {
                (DrawableLoader.load(
                    R.drawable.icon_manick, null
                ) ?: BitmapDrawable()).also {
                    iconStart = it
                    iconEnd = it
                }
                refreshDrawables()
            }
        }
        // createTime is read as a Long, 0 by default, and shown as the application time in
        // year/month/day hour:minute form.
        val applyTime = item.getValueOrDefault("createTime", 0L).toLong()
        holder.setText(
            R.id.tv_apply_time,
            String.format(Locale.CHINESE, "申请时间：%s", DateFormatter.format(applyTime, "yyyy/MM/dd HH:mm"))
        )
        holder.setText(R.id.tv_from_class, item.getValueOrDefault("formClassName", ""))
        holder.setText(R.id.tv_to_class, item.getValueOrDefault("toClassName", ""))
        /** operateType  0：系统转入 */
        if (item.getValueOrDefault("operateType", 0).toInt() == 0) {
            holder.setGone(R.id.tv_status, false)
            holder.setText(R.id.tv_status, "系统转入")
        } else {
            holder.setGone(R.id.tv_status, true)
        }
        holder.getViewOrNull<RTextView>(R.id.tv_reject_reason)?.text =
            item.getValueOrDefault("rejectDesc", "")
    }
}
