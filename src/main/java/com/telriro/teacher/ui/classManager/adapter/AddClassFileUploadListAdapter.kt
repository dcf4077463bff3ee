/*
 * Binds uploaded-file rows from maps. Each row shows the file name with its suffix, an icon that
 * FilePreviewHelper picks from the suffix, and either the remark or a prompt to add one.
 */
package com.telriro.teacher.ui.classManager.adapter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.teacher.R
import app.util2.getValueOrDefault
import app.export.FilePreviewHelper

class AddClassFileUploadListAdapter(data: MutableList<MutableMap<String, Any>>) : BaseQuickAdapter<Map<String, Any>, BaseViewHolder>(
    R.layout.item_add_class_upload_file, data as MutableList<Map<String, Any>>){
    override fun convert(holder: BaseViewHolder, item: Map<String, Any>) {
        val suffix = item.getValueOrDefault("fileSuffix","")
        val fileName = item.getValueOrDefault("fileName","")
        // fileName notes with fileSuffix pdf shows notes.pdf; an empty suffix leaves a trailing
        // dot.
        holder.setText(R.id.tv_name,"$fileName.$suffix")
        holder.setImageResource(R.id.iv_image, FilePreviewHelper.getFileIconRes(suffix))
        val remark = item.getValueOrDefault("remark","")
        holder.setText(R.id.tv_remark,if (remark.isEmpty()) "请备注说明" else remark)
        // The remark view is selected only when a remark exists, which sets it apart from the
        // prompt.
        holder.getViewOrNull<View>(R.id.tv_remark)?.let {
            it.isSelected = remark.isNotEmpty()
        }
    }
}
