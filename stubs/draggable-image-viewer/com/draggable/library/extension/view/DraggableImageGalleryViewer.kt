// Stand-in for DraggableImageViewer (com.draggable.library, not served): the paged image viewer
// that ImagesViewerActivity shows; images are loaded with the served Glide.
package com.draggable.library.extension.view

import android.content.Context
import android.graphics.Color
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.draggable.library.core.photoview.PhotoView
import com.draggable.library.extension.entities.DraggableImageInfo
import java.io.File

/**
 * Pages through images on black, each in a zoomable [PhotoView], with "n/total" at the top and,
 * for an image that may be saved, a "保存" button. A tap asks the [actionListener] to close.
 */
class DraggableImageGalleryViewer(context: Context) : FrameLayout(context) {

    /** What the viewer asks of its host. */
    interface ActionListener {
        /** The user tapped to leave the viewer. */
        fun closeViewer()
    }

    var actionListener: ActionListener? = null

    private val pager = ViewPager(context)
    private val indexView = TextView(context)
    private val saveView = TextView(context)
    private var images: List<DraggableImageInfo> = emptyList()

    init {
        setBackgroundColor(Color.BLACK)
        addView(pager, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        val pad = (16 * resources.displayMetrics.density).toInt()
        indexView.setTextColor(Color.WHITE)
        indexView.setPadding(pad, pad * 2, pad, pad)
        addView(indexView, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.CENTER_HORIZONTAL))
        saveView.text = "保存"
        saveView.setTextColor(Color.WHITE)
        saveView.setPadding(pad, pad, pad, pad)
        saveView.setOnClickListener { save(images[pager.currentItem]) }
        addView(saveView, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.END))
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = showPosition(position)
        })
    }

    /** Shows [list], starting at [index]. */
    fun showImages(list: List<DraggableImageInfo>, index: Int) {
        images = list
        pager.adapter = object : PagerAdapter() {
            override fun getCount(): Int = images.size

            override fun isViewFromObject(view: View, any: Any): Boolean = view === any

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val info = images[position]
                val photo = PhotoView(context)
                photo.setOnPhotoTapListener { _, _, _ -> actionListener?.closeViewer() }
                photo.setOnClickListener { actionListener?.closeViewer() }
                container.addView(photo, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                val request = Glide.with(photo).load(info.originImg)
                if (info.thumbnailImg.isNotEmpty() && info.thumbnailImg != info.originImg) {
                    request.thumbnail(Glide.with(photo).load(info.thumbnailImg)).into(photo)
                } else {
                    request.into(photo)
                }
                return photo
            }

            override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
                container.removeView(any as View)
            }
        }
        val start = index.coerceIn(0, maxOf(0, list.size - 1))
        pager.currentItem = start
        showPosition(start)
    }

    private fun showPosition(position: Int) {
        indexView.text = if (images.size > 1) "${position + 1}/${images.size}" else ""
        saveView.visibility = if (images.getOrNull(position)?.imageCanDown == true) View.VISIBLE else View.GONE
    }

    /** Downloads the full image through Glide's cache and copies it to the app's Pictures folder. */
    private fun save(info: DraggableImageInfo) {
        val appContext = context.applicationContext
        val main = Handler(Looper.getMainLooper())
        Thread {
            val message = try {
                val cached = Glide.with(appContext).downloadOnly().load(info.originImg).submit().get()
                val dir = appContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: appContext.filesDir
                val target = File(dir, "IMG_" + System.currentTimeMillis() + ".jpg")
                cached.copyTo(target, overwrite = true)
                "图片已保存至：" + target.path
            } catch (e: Exception) {
                "图片保存失败"
            }
            main.post { Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show() }
        }.start()
    }
}
