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
import com.telriro.teacher.R

/**
 * 加载中弹窗：转圈和一行提示文字
 *
 * The message may be set before the view exists (show() commits later); it is kept and applied
 * when the view is created.
 */
class LoadingNormalDialogFragment(
    private val mIsCancelable: Boolean = true,
    private val mIsTouchOutside: Boolean = false,
) : DialogFragment() {

    private var message: String? = null

    /** True draws no box behind the spinner and the text. */
    var isTransparent = false
        set(value) {
            field = value
            applyBox()
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(R.layout.dialog_loading_normal, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isCancelable = mIsCancelable
        dialog?.setCanceledOnTouchOutside(mIsTouchOutside)
        applyMessage()
        applyBox()
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setBackgroundDrawable(ColorDrawable(0))
    }

    /** A null or empty message hides the text line. */
    fun setMessage(message: String?) {
        this.message = message
        applyMessage()
    }

    private fun applyMessage() {
        view?.findViewById<TextView>(R.id.tv_loading_message)?.run {
            text = message
            visibility = if (TextUtils.isEmpty(message)) View.GONE else View.VISIBLE
        }
    }

    private fun applyBox() {
        view?.setBackgroundResource(if (isTransparent) 0 else R.drawable.ui_shape_loading_bg)
    }
}
