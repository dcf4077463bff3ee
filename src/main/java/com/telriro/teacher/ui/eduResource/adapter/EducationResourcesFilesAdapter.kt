/*
 * Binds one downloadable file row from a raw map. It shows the name with its suffix, the upload
 * time, an optional remark, the size, a type icon, two views toggled by FilePreviewHelper's
 * preview status and a download-state label. Keys that are missing fall back to the defaults
 * passed to getValueOrDefault.
 */
package com.telriro.teacher.ui.eduResource.adapter

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.teacher.R
import com.telriro.teacher.view.customView.RTextView
import common.format
import app.util2.getValueOrDefault
import app.util2.setVisible
import app.export.FilePreviewHelper
import app.export.formatSize

class EducationResourcesFilesAdapter(data: MutableList<Map<String, Any?>>) :
    BaseQuickAdapter<Map<String, Any?>, BaseViewHolder>(R.layout.adapter_education_resource_file_downloading_list_item, data) {

    override fun convert(holder: BaseViewHolder, item: Map<String, Any?>) {
        val fileSuffix = item.getValueOrDefault("fileSuffix", "")
        // An empty suffix still appends the dot, so the name ends in ".".
        holder.setText(R.id.file_name_text_view, "${item.getValueOrDefault("fileName", "")}.${fileSuffix}")
        // Read as Number, so either an Int or a Long in the map works; it is widened to Long
        // before formatting, and a missing value formats 0.
        holder.setText(R.id.text_view_023, "上传时间：${item.getValueOrDefault<Number>("createTime", 0L).toLong().format("yyyy/MM/dd HH:mm")}")
        // Both branches set both remark views, since recycled holders keep whatever visibility the
        // previous item left.
        if (item.getValueOrDefault("remark", "").isNotEmpty()) {
            holder.getViewOrNull<View>(R.id.text_view_01)?.setVisible(true)
            holder.getViewOrNull<TextView>(R.id.tv_time)?.run {
                text = buildString {
                    append("备注：")
                    append(item.getValueOrDefault("remark", ""))
                }
                setVisible(true)
            }
        }else {
            holder.getViewOrNull<View>(R.id.text_view_01)?.setVisible(false)
            holder.getViewOrNull<View>(R.id.tv_time)?.setVisible(false)
        }
        // This size text is the default; state 2 overwrites the same view with size plus progress.
        holder.setText(R.id.text_view_1, "${item.getValueOrDefault<Number>("fileSize", 0).toInt().formatSize()}")
        holder.setImageResource(R.id.image_view_01, FilePreviewHelper.getFileIconRes(fileSuffix))
        // setGone(id, true) hides a view: status 0 shows both views, 1 hides only the second, 2
        // hides only image_view_1 and 3 hides both; any other status leaves the visibility the
        // holder already had.
        when (FilePreviewHelper.getPreviewStatus(fileSuffix, item.getValueOrDefault("fileModel", "1"))) {
            0 -> {
                holder.setGone(R.id.image_view_1, false)
                holder.setGone(2131296938, false)
            }
            1 -> {
                holder.setGone(R.id.image_view_1, false)
                holder.setGone(2131296938, true)
            }
            2 -> {
                holder.setGone(R.id.image_view_1, true)
                holder.setGone(2131296938, false)
            }
            3 -> {
                holder.setGone(R.id.image_view_1, true)
                holder.setGone(2131296938, true)
            }
        }
        val stateView = holder.getViewOrNull<RTextView>(R.id.state)
        // States 1 to 3 mark the label selected; 0, a missing key or any other value shows the
        // plain download label unselected.
        when (item.getValueOrDefault<Number>("state", 0).toInt()) {
            1 -> {
                stateView?.text = "等待下载"
                stateView?.isSelected = true
            }
            2 -> {
                stateView?.text = "下载中"
                holder.setText(R.id.text_view_1, buildString {
                    append(item.getValueOrDefault<Number>("fileSize", 0).toInt().formatSize())
                    append("/")
                    // Progress is stored as a fraction and appended as a Float, so 0.25 is shown
                    // as "25.0%".
                    append(item.getValueOrDefault<Number>("progress", 0F).toFloat() * 100)
                    append("%")
                })
                stateView?.isSelected = true
            }
            3 -> {
                stateView?.text = "下载完成"
                stateView?.isSelected = true
            }
            else -> {
                stateView?.text = "下载"
                stateView?.isSelected = false
            }
        }


    }


}
