/*
 * Shows one transfer-out record per row in a single layout: the student name with a sex icon, the
 * application time, the source and target class, and a coloured status tag. convert hides the
 * reject reason first and shows it again only for rejected rows. onItemViewHolderCreated makes the
 * status tag visible once for each new holder, and after that convert changes only its text and
 * colours.
 */
package com.telriro.teacher.ui.classManager.adapter

import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.teacher.R
import com.telriro.teacher.view.customView.RTextView
import app.classmanager.callback.DrawableLoader
import n1.DateFormatter
import app.util2.getValueOrDefault
import java.util.Locale

/**
 * 转出记录
 */
class ClassStudentTransferOutRecordAdapter(data: MutableList<MutableMap<String, Any>>) :
    BaseQuickAdapter<Map<String, Any>, BaseViewHolder>(
        R.layout.adapter_class_manager_transfer_out_record,
        data as MutableList<Map<String, Any>>
    ) {
    override fun convert(holder: BaseViewHolder, item: Map<String, Any>) {
        val studentName = item.getValueOrDefault("studentName", "学员名字")
        val studentNo = item.getValueOrDefault("studentNo", "")
        // Name and number are joined as in the transfer-in adapter: an empty studentNo leaves the
        // bare name, and a missing name gets a fixed placeholder.
        holder.setText(
            R.id.tv_student_name,
            String.format(
                Locale.CHINA,
                "%s%s", studentName,
                if (studentNo.isEmpty()) "" else "（${studentNo}）"
            )
        )
        // studentSex 1 chooses icon_woman for both icon slots; other values, including the default
        // 0, choose icon_manick.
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
        val applyTime = item.getValueOrDefault("createTime", 0L).toLong()
        holder.setText(
            R.id.tv_apply_time,
            String.format(Locale.CHINESE, "申请时间：%s", DateFormatter.format(applyTime, "yyyy/MM/dd HH:mm"))
        )
        holder.setText(R.id.tv_from_class, item.getValueOrDefault("formClassName", ""))
        holder.setText(R.id.tv_to_class, item.getValueOrDefault("toClassName", ""))
        // Hidden on every bind so that a holder recycled from a rejected row does not show an old
        // reason under another status.
        holder.setGone(R.id.tv_reject_reason, true)
        val status = holder.getViewOrNull<RTextView>(R.id.tv_status)
        /** -1:驳回 0:同意 1:待通过  operateType： 0：系统转出 */
        if (item.getValueOrDefault("operateType", 0).toInt() == 0) {
            status?.apply {
                text = "系统转出"
                setBgColor(Color.parseColor("#F5F6FA"))
                setTextColor(Color.parseColor("#818597"))
            }
        } else {
            when (item.getValueOrDefault("transferStatus", 1).toInt()) {
                -1 -> {
                    // For a rejected row, the tag gets its own background and text colour and the
                    // reason line is shown, with a fixed "no reason noted" text when rejectDesc is
                    // empty.
                    status?.apply {
                        text = "已驳回"
                        setBgColor(Color.parseColor("#FFE9E4"))
                        setTextColor(Color.parseColor("#FF512F"))
                    }
                    holder.setGone(R.id.tv_reject_reason, false)
                    val rejectDesc = item.getValueOrDefault("rejectDesc", "")
                    holder.setText(
                        R.id.tv_reject_reason,
                        if (rejectDesc.isEmpty()) "未备注驳回原因" else rejectDesc
                    )
                }
                0 -> {
                    status?.apply {
                        text = "已同意"
                        setBgColor(Color.parseColor("#DCFFF0"))
                        setTextColor(Color.parseColor("#21D486"))
                    }
                }
                1 -> {
                    status?.apply {
                        text = "等待通过"
                        setBgColor(Color.parseColor("#F5F6FA"))
                        setTextColor(Color.parseColor("#818597"))
                    }
                }
            }
        }
    }

    /** 新建的ViewHolder默认显示状态标签 */
    override fun onItemViewHolderCreated(viewHolder: BaseViewHolder, viewType: Int) {
        // Runs once for each holder created, before any convert, so the tag starts visible;
        // convert never hides it.
        viewHolder.setGone(R.id.tv_status, false)
        super.onItemViewHolderCreated(viewHolder, viewType)
    }
}
