/*
 * Inflates the promotion layout as an untitled dialog on a transparent window; its close image
 * dismisses it, and back or outside taps follow the dialog's default cancel behaviour.
 */
package com.telriro.teacher.view.dialog

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import com.telriro.teacher.R

/**
 * 推广提示弹窗：一张图和一个关闭按钮
 */
class PromotionTipsDialog : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(R.layout.dialog_promotion_tips, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.iv_promotion_close).setOnClickListener { dismiss() }
    }

    override fun onStart() {
        // Set before super.onStart, which shows the dialog, so the window is already transparent
        // when it appears.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(0))
        super.onStart()
    }
}
