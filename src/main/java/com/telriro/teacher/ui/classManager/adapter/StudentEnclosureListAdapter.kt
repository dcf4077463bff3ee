/*
 * Binds one uploaded-attachment row per map, showing the file name with its suffix, the upload
 * time, an icon chosen by suffix and a preview button. The suffix is read once and feeds the
 * title, the icon lookup and the preview status from FilePreviewHelper.
 */
package com.telriro.teacher.ui.classManager.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.teacher.R
import app.export.FilePreviewHelper
import time.DateFormatter
import app.util2.getValueOrDefault

class StudentEnclosureListAdapter(data: MutableList<Map<String, Any>>) :
    BaseQuickAdapter<Map<String, Any>, BaseViewHolder>(R.layout.item_student_enclosure_list, data) {

    override fun convert(holder: BaseViewHolder, item: Map<String, Any>) {
        val extension = item.getValueOrDefault("fileSuffix", "")
        // A fileName of "report" with fileSuffix "pdf" becomes "report.pdf".
        holder.setText(R.id.tvTitle, "${item.getValueOrDefault("fileName", "")}.${extension}")
        holder.setText(R.id.tvFileTime, "上传时间："+
                DateFormatter.format(item.getValueOrDefault("createTime", 0L), "yyyy/MM/dd HH:mm")
        )
        FilePreviewHelper.let { helper ->
            holder.setImageResource(R.id.ivFileIcon, helper.getFileIconRes(extension))
            // The preview view stays visible only when getPreviewStatus returns 0 or 1 for this
            // suffix with "0" as its second argument. Any other status hides it.
            val previewStatus = helper.getPreviewStatus(extension, "0")
            if (previewStatus != 0 && previewStatus != 1) {
                holder.setGone(R.id.tvPreview, true)
            } else {
                holder.setGone(R.id.tvPreview, false)
            }
        }
    }
}
