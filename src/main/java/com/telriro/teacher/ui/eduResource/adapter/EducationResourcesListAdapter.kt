/*
 * Shows folders and files in one list, with two row types chosen by whether an entry has a fileId.
 * ItemTypeSelector returns the type, and the init block maps type 0 to the file row layout and
 * type 1 to the folder header layout. convert repeats the same fileId test, so each branch only
 * touches views from the layout it was given. Folder rows show a name, a count and a time; file
 * rows get the same binding as the files adapter, except that the time label says updated instead
 * of uploaded.
 */
package com.telriro.teacher.ui.eduResource.adapter

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseDelegateMultiAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.teacher.R
import com.telriro.teacher.view.customView.RTextView
import common.format
import app.util2.getValueOrDefault
import app.util2.setVisible
import app.multitype.MultiTypeDelegate
import app.export.FilePreviewHelper
import app.export.formatSize
import java.util.Locale

class EducationResourcesListAdapter(data: MutableList<Map<String, Any?>>) :
    BaseDelegateMultiAdapter<Map<String, Any?>, BaseViewHolder>(data) {
    class ItemTypeSelector : MultiTypeDelegate<Map<String, Any?>>() {
        // Entries without a file id are folders (type 1), the rest are files (type 0)
        override fun getItemType(data: List<Map<String, Any?>>, position: Int): Int {
            val item = data[position]
            return if (item.getValueOrDefault("fileId", "").isEmpty()) 1 else 0
        }
    }

    init {
        setMultiTypeDelegate(ItemTypeSelector())
        (getMultiTypeDelegate() as MultiTypeDelegate<*>?)?.run {
            // These keys must match the values returned by getItemType, or a row would be inflated
            // with a layout that lacks the views convert uses.
            layouts.put(0, R.layout.adapter_education_resource_file_downloading_list_item)
            layouts.put(1, R.layout.adapter_education_resource_file_header)
        }
    }

    /**
     * An empty or missing fileId takes the folder branch, the same test the selector uses, so
     * views and layout stay paired.
     */
    override fun convert(holder: BaseViewHolder, item: Map<String, Any?>) {
        val fileId = item.getValueOrDefault("fileId", "")
        if (fileId.isEmpty()) {
            holder.setText(R.id.text_view_3, item.getValueOrDefault("folderName", ""))
            // fileCount is read as a String with "0" as the default; the result reads as count,
            // "项", a bar, then the formatted createTime.
            holder.setText(R.id.text_view_2, String.format(Locale.CHINESE, "%s项 | %s", item.getValueOrDefault("fileCount", "0"), item.getValueOrDefault<Number>("createTime", 0L).toLong().format("yyyy/MM/dd HH:mm")))
        }else {
            val fileSuffix = item.getValueOrDefault("fileSuffix", "")
            holder.setText(R.id.file_name_text_view, "${item.getValueOrDefault("fileName", "")}.${fileSuffix}")
            holder.setText(R.id.text_view_023, "更新时间：${item.getValueOrDefault<Number>("createTime", 0L).toLong().format("yyyy/MM/dd HH:mm")}")
            // The remark views are set in both branches, so a recycled row never keeps the
            // previous item's remark.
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
            // This plain size is replaced below when the state is 2 (downloading).
            holder.setText(R.id.text_view_1, "${item.getValueOrDefault<Number>("fileSize", 0).toInt().formatSize()}")
            holder.setImageResource(R.id.image_view_01, FilePreviewHelper.getFileIconRes(fileSuffix))
            // Each of the four statuses toggles image_view_1 and the second view on its own, from
            // both shown (0) to both hidden (3); an unlisted status leaves them as they were.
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
            // Only 1, 2 and 3 select the state label; every other value resets it to the
            // unselected download text.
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
                        // Multiplying the fractional progress by 100 gives a Float percent, for
                        // example 0.5 becomes "50.0%".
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


}
