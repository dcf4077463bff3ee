/*
 * Binds attachment rows that mix uploaded files with locally picked ones, and reports whether any
 * local file is present. The isLocal flag decides each row's action: local rows show a remove
 * action and a spaced file-name style. Other rows show a preview action only when
 * FilePreviewHelper allows it. hasLocalEnclosure scans the adapter's current data, so its answer
 * follows the list as it changes.
 */
package com.telriro.teacher.ui.classManager.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.teacher.R
import com.telriro.teacher.view.customView.RTextView
import app.export.FilePreviewHelper
import time.DateFormatter
import app.util2.getDimenPixelSize
import app.util2.getValueOrDefault

/**
 * Unlike the other adapters, the map values here are nullable.
 */
class StudentLocalEnclosureAdapter(data: MutableList<Map<String, Any?>>) :
    BaseQuickAdapter<Map<String, Any?>, BaseViewHolder>(R.layout.item_student_local_enclosure, data) {

    /**
     * 判断是否有本地文件
     */
    fun hasLocalEnclosure(): Boolean {
        // Returns true on the first item flagged isLocal. An empty list, or one with no item
        // flagged, gives false.
        val data = this.data
        for (item in data) {
            if (item.getValueOrDefault("isLocal", false)) {
                return true
            }
        }
        return false
    }

    override fun convert(holder: BaseViewHolder, item: Map<String, Any?>) {
        // fileSuffix - 获取文件类型
        val fileSuffix = item.getValueOrDefault("fileSuffix", "")
        holder.setText(R.id.tvFileName, item.getValueOrDefault("fileName", ""))
        holder.setText(R.id.tvFileType, ".$fileSuffix")
        // 本地
        val isLocal = item.getValueOrDefault("isLocal", false)

        holder.setText(R.id.tvFileTime, "选择时间："+
                DateFormatter.format(item.getValueOrDefault("createTime", 0L), "yyyy/MM/dd HH:mm")
        )

        FilePreviewHelper.let { helper ->
            holder.setImageResource(R.id.ivFileIcon, helper.getFileIconRes(fileSuffix))
            // Both branches set tvFileName's style and tvPreview's visibility, so a recycled
            // holder does not keep the other branch's spacing or button state.
            if (isLocal){// 如果是本地
                holder.setText(R.id.tvPreview, "移除")
                // 显示移除按钮
                holder.setGone(R.id.tvPreview, false);
                // Local rows pass the spacing_11 dimension in pixels to setDefaultStyle, while
                // remote rows pass 0.
                holder.getViewOrNull<RTextView>(R.id.tvFileName)?.setDefaultStyle(
                    context.getDimenPixelSize(R.dimen.spacing_11)
                )
            }else{
                holder.getViewOrNull<RTextView>(R.id.tvFileName)?.setDefaultStyle(0)
                // For files that are not local, the same rule as StudentEnclosureListAdapter
                // applies: status 0 or 1 shows the preview label, and any other status hides it.
                val previewStatus = helper.getPreviewStatus(fileSuffix, "0")
                if (previewStatus != 0 && previewStatus != 1) {
                    holder.setGone(R.id.tvPreview, true)
                } else {
                    holder.setGone(R.id.tvPreview, false)
                    holder.setText(R.id.tvPreview, "预览")
                }
            }
        }
    }
}
