/*
 * Binds a class file row: the name with its suffix, the update time, the remark, the size, and an
 * icon chosen by suffix. When highlightEnabled is true, the name and remark pass through
 * highlightMatches with highlightKeyword. The flags are read only inside convert, so changing them
 * affects rows only as they are next bound.
 */
package com.telriro.teacher.ui.classManager.adapter

import android.view.View
import app.export.FilePreviewHelper
import app.export.formatSize
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.teacher.R
import n1.DateFormatter
import app.util2.getValueOrDefault
import app.util2.highlightMatches

class ClassFileMainListAdapter(data: MutableList<Map<String, Any?>>) :
    BaseQuickAdapter<Map<String,Any?>,BaseViewHolder>(R.layout.item_layout_class_file_list, data) {

    var highlightEnabled = false
    var highlightKeyword: String? = null

    override fun convert(holder: BaseViewHolder, item: Map<String,Any?>) {
        // The suffix is appended after a dot, so fileName notes with suffix pdf shows notes.pdf,
        // and an empty suffix leaves a trailing dot; the same suffix picks the icon at the end.
        val fileSuffix = item.getValueOrDefault("fileSuffix", "")
        if (highlightEnabled) holder.setText(
            R.id.tv_file_name,
            "${item.getValueOrDefault("fileName", "")}.$fileSuffix".highlightMatches(keyword = highlightKeyword)
        )
        else holder.setText(R.id.tv_file_name, "${item.getValueOrDefault("fileName", "")}.$fileSuffix")

        holder.setText(
            R.id.tv_date_time,
            StringBuilder().append("更新时间：")
                .append(
                    DateFormatter.format(
                        item.getValueOrDefault<Number>("updateTime", 0L).toLong(),
                        "yyyy/MM/dd HH:mm"
                    )
                ).toString()
        )
        val fileRemark = item.getValueOrDefault("fileRemark", "")
        // The placeholder replaces an empty remark before highlighting, so a keyword can also
        // match inside the placeholder text.
        if (highlightEnabled) holder.setText(
            R.id.tv_file_remark,
            fileRemark.ifEmpty { "未填写备注" }.highlightMatches(keyword = highlightKeyword)
        )
        else holder.setText(
            R.id.tv_file_remark,
            fileRemark.ifEmpty { "未填写备注" }
        )
        // isSelected is true only for a real remark, never for the placeholder.
        holder.getViewOrNull<View>(R.id.tv_file_remark)?.isSelected = fileRemark.isNotEmpty()
        // fileSize is narrowed to Int before formatSize, so any fraction is dropped and a missing
        // size formats as 0.
        holder.setText(
            R.id.tv_file_size,
            item.getValueOrDefault<Number>("fileSize", 0).toInt().formatSize()
        )
        holder.setImageResource(R.id.iv_file_icon, FilePreviewHelper.instance.getFileIconRes(fileSuffix))
    }

    // The screens set the highlighting under these names too: they are [highlightEnabled] and
    // [highlightKeyword].
    var enableHighlight: Boolean
        get() = highlightEnabled
        set(value) {
            highlightEnabled = value
        }
    var keyword: String?
        get() = highlightKeyword
        set(value) {
            highlightKeyword = value
        }
}
