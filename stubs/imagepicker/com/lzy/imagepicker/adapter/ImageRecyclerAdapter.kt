// Stand-in for lzy ImagePicker (com.lzy.imagepicker): the grid adapter of ImageGridActivity, with
// an optional camera cell first.
package com.lzy.imagepicker.adapter

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem

/**
 * Square cells of [images], drawn with the picker's ImageLoader. With [showCamera] the first cell
 * opens the camera ([onCameraClick]); a tap on an image calls [onImageClick] with its index in
 * [images]. In multi mode each image shows whether [isChosen].
 */
class ImageRecyclerAdapter(
    val mActivity: Activity,
    private val images: List<ImageItem>,
    private val showCamera: Boolean,
    private val onCameraClick: () -> Unit,
    private val onImageClick: (Int) -> Unit,
    private val isChosen: (ImageItem) -> Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /** The picker settings the grid follows. */
    val imagePicker: ImagePicker = ImagePicker.getInstance()

    private val cellSize = mActivity.resources.displayMetrics.widthPixels / 3

    /** The camera cell; [adapter] is the grid it belongs to. */
    inner class CameraViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val adapter: ImageRecyclerAdapter get() = this@ImageRecyclerAdapter

        init {
            itemView.setOnClickListener { onCameraClick() }
        }
    }

    /** An image cell: the thumbnail and, in multi mode, its check mark. */
    inner class ImageViewHolder(itemView: View, val image: ImageView, val check: TextView) :
        RecyclerView.ViewHolder(itemView)

    override fun getItemCount(): Int = images.size + if (showCamera) 1 else 0

    override fun getItemViewType(position: Int): Int =
        if (showCamera && position == 0) TYPE_CAMERA else TYPE_IMAGE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val cell = FrameLayout(mActivity)
        cell.layoutParams = RecyclerView.LayoutParams(cellSize, cellSize)
        if (viewType == TYPE_CAMERA) {
            cell.setBackgroundColor(Color.DKGRAY)
            cell.addView(TextView(mActivity).apply {
                text = "拍照"
                setTextColor(Color.WHITE)
                gravity = Gravity.CENTER
            }, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            return CameraViewHolder(cell)
        }
        val image = ImageView(mActivity).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
        cell.addView(image, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        val checkSize = cellSize / 4
        val check = TextView(mActivity).apply {
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
        }
        cell.addView(check, FrameLayout.LayoutParams(checkSize, checkSize, Gravity.TOP or Gravity.END))
        return ImageViewHolder(cell, image, check)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is ImageViewHolder) return
        val index = position - if (showCamera) 1 else 0
        val item = images[index]
        imagePicker.imageLoader?.displayImage(mActivity, item.path, item.uri, holder.image, cellSize, cellSize)
        holder.check.visibility = if (imagePicker.multiMode) View.VISIBLE else View.GONE
        val chosen = isChosen(item)
        holder.check.text = if (chosen) "✓" else ""
        holder.check.setBackgroundColor(if (chosen) Color.parseColor("#1AAD19") else 0x66000000)
        holder.itemView.setOnClickListener { onImageClick(index) }
    }

    companion object {
        private const val TYPE_CAMERA = 0
        private const val TYPE_IMAGE = 1
    }
}
