/*
 * Shows an organization's name and logo, taken from the fragment arguments, in an untitled dialog
 * whose close button dismisses it. The logo is loaded only when logoPath is non-empty. onStart
 * makes the window transparent and sizes it before the dialog appears.
 */
package com.telriro.teacher.view.dialog

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.blankj.utilcode.util.ScreenUtils
import com.bumptech.glide.Glide
import com.telriro.teacher.R

/**
 * 所属机构信息弹窗：机构 logo 和名称，一个关闭按钮
 * Arguments: orzName, logoPath (may be empty, then the placeholder stays).
 */
class ShowOrzInfoDialog : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(R.layout.dialog_show_orz_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Missing arguments or a missing key leave the name text empty.
        view.findViewById<TextView>(R.id.tv_orz_name).text = arguments?.getString("orzName")
        val logoPath = arguments?.getString("logoPath")
        if (!TextUtils.isEmpty(logoPath)) {
            // Glide.with(this) ties the load to this fragment's lifecycle.
            Glide.with(this).load(logoPath).into(view.findViewById<ImageView>(R.id.iv_orz_logo))
        }
        view.findViewById<View>(R.id.tv_orz_close).setOnClickListener { dismiss() }
    }

    override fun onStart() {
        dialog?.window?.run {
            setBackgroundDrawable(ColorDrawable(0))
            // 80% of the screen width; for example, a 1080 px wide screen gives 864 px.
            setLayout((ScreenUtils.getScreenWidth() * 0.8f).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        super.onStart()
    }
}
