package com.telriro.teacher.view.dialog

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.blankj.utilcode.util.ScreenUtils
import com.telriro.teacher.R

/**
 * 版本更新弹窗
 *
 * Shows ll_tips (title, content, close and update buttons) first. The owner switches to
 * ll_download (progress bar, progress text, and in ll_cancel the cancel and background buttons)
 * when the download starts, and wires those two buttons itself.
 * Arguments: cancelAble, title, content, leftBtnText, rightBtnText.
 */
class AppUpdateTipsDialog : DialogFragment() {

    /** The update button. */
    var onConfirmClick: (() -> Unit)? = null

    /** The close button. */
    var onCloseClick: (() -> Unit)? = null

    /** Cancel while downloading. */
    var onCancelDownloadClick: (() -> Unit)? = null

    /** Keep downloading with the dialog closed. */
    var onBackgroundDownloadClick: (() -> Unit)? = null

    private val viewCache = mutableMapOf<Int, View>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(R.layout.dialog_app_update_tips, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = arguments ?: Bundle()
        isCancelable = args.getBoolean("cancelAble", true)
        getCachedView<TextView>(R.id.tv_update_title)?.showText(args.getString("title"))
        getCachedView<TextView>(R.id.tv_update_content)?.text = args.getString("content")
        // A missing button text keeps the layout's own.
        getCachedView<TextView>(R.id.tv_update_close)?.apply {
            args.getString("leftBtnText")?.let { text = it }
            // Not cancelable means the update is required, so there is no close button.
            visibility = if (isCancelable) View.VISIBLE else View.GONE
            setOnClickListener { onCloseClick?.invoke() }
        }
        getCachedView<TextView>(R.id.tv_update_confirm)?.apply {
            args.getString("rightBtnText")?.let { text = it }
            setOnClickListener { onConfirmClick?.invoke() }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewCache.clear()
    }

    /** 80% of the screen width, wrapping its height, on a transparent window. */
    override fun onStart() {
        dialog?.window?.run {
            setBackgroundDrawable(ColorDrawable(0))
            setLayout((ScreenUtils.getScreenWidth() * 0.8f).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        super.onStart()
    }

    /** Null when there is no view yet; a miss is not cached. */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> getCachedView(id: Int): T? =
        (viewCache[id] ?: view?.findViewById<View>(id)?.also { viewCache[id] = it }) as T?
}
