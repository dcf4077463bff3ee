package com.telriro.teacher.view.dialog

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.blankj.utilcode.util.ScreenUtils
import com.telriro.teacher.R

/**
 * 两个按钮的提示弹窗：可选标题、提示内容、左右两个按钮
 *
 * Both buttons dismiss first. The left one then runs [okCallback] and the right one
 * [cancelCallback]: the FragmentManager.showDoubleToast helpers put the callers' confirm action
 * in cancelCallback, and the right button is the confirm button ("确定", "删除", ...).
 */
class DoubleShowToastDialog : DialogFragment() {

    var okCallback: (() -> Unit)? = null
    var cancelCallback: (() -> Unit)? = null

    companion object {
        fun createInstance(
            isCancelable: Boolean, title: String?, content: String?, leftText: String?, rightText: String?,
        ): DoubleShowToastDialog = DoubleShowToastDialog().apply {
            arguments = Bundle().apply {
                putBoolean("cancelAble", isCancelable)
                putString("title", title)
                putString("content", content)
                putString("leftBtnText", leftText)
                putString("rightBtnText", rightText)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(R.layout.dialog_double_show_toast, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = arguments ?: Bundle()
        isCancelable = args.getBoolean("cancelAble", true)
        view.findViewById<TextView>(R.id.tv_toast_title).showText(args.getString("title"))
        view.findViewById<TextView>(R.id.tv_toast_content).text = args.getString("content")
        view.findViewById<TextView>(R.id.tv_toast_left).apply {
            text = args.getString("leftBtnText")
            setOnClickListener {
                dismiss()
                okCallback?.invoke()
            }
        }
        view.findViewById<TextView>(R.id.tv_toast_right).apply {
            text = args.getString("rightBtnText")
            setOnClickListener {
                dismiss()
                cancelCallback?.invoke()
            }
        }
    }

    /** 80% of the screen width, wrapping its height, on a transparent window. */
    override fun onStart() {
        dialog?.window?.run {
            setBackgroundDrawable(ColorDrawable(0))
            setLayout((ScreenUtils.getScreenWidth() * 0.8f).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        super.onStart()
    }
}

/** Shows [text], or hides the view when it is null or empty. */
internal fun TextView.showText(text: String?) {
    this.text = text
    visibility = if (TextUtils.isEmpty(text)) View.GONE else View.VISIBLE
}
