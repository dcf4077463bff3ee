/*
 * Shows the agreement notice with every occurrence of the two document names made tappable, plus
 * agree and disagree buttons. In onAttach the host activity supplies both listeners when it
 * implements the matching interfaces; otherwise they stay null. linkAll searches the text from
 * left to right, placing the first span it is given on the first match and a span from next on
 * each later one.
 */
package com.telriro.teacher.view.dialog

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.callback.OnIndexClickListener
import app.callback.OnStringClickListener
import app.dialog2.PrivacyPolicyClickableSpan
import app.dialog2.PrivacyPolicyLinkSpan
import app.dialog2.UserAgreementClickableSpan
import app.dialog2.UserAgreementLinkSpan
import com.telriro.teacher.R

/**
 * 用户协议与隐私政策提示弹窗
 *
 * Arguments: "title", "content" (the layout's notice when absent) and "cancelAble".
 * "同意" answers the host's [OnIndexClickListener] with index 0, "不同意" its [OnStringClickListener].
 */
class UserAgreementTipsDialog : DialogFragment() {

    /** 不同意 */
    var listener: OnStringClickListener? = null

    /** 同意 */
    var onIndexClickListener: OnIndexClickListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The as? cast leaves a listener null rather than throwing when the host lacks that
        // interface. Each attach replaces any listener set earlier.
        listener = context as? OnStringClickListener
        onIndexClickListener = context as? OnIndexClickListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(R.layout.dialog_user_agreement_tips, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = arguments
        // The dialog can be cancelled unless the arguments say otherwise, and also when there are
        // no arguments.
        isCancelable = args?.getBoolean("cancelAble", true) ?: true
        // A missing title keeps the layout's own text.
        args?.getString("title")?.let { view.findViewById<TextView>(R.id.tv_title).text = it }
        val contentView = view.findViewById<TextView>(R.id.tv_content)
        // Without a content argument the layout's own text is used, so the spans are applied to it
        // as well.
        val content = SpannableStringBuilder(args?.getString("content") ?: contentView.text)
        // 第一处协议名用 LinkSpan，其后各处用 ClickableSpan
        linkAll(content, "《用户使用协议》", UserAgreementLinkSpan(this)) { UserAgreementClickableSpan(this) }
        linkAll(content, "《隐私政策》", PrivacyPolicyLinkSpan(this)) { PrivacyPolicyClickableSpan(this) }
        contentView.text = content
        // ClickableSpans receive taps only with LinkMovementMethod set; without it they are only
        // drawn.
        contentView.movementMethod = LinkMovementMethod.getInstance()
        view.findViewById<TextView>(R.id.tv_agree).setOnClickListener(app.presenter2.ClickDispatcher(this))
        view.findViewById<TextView>(R.id.tv_disagree).setOnClickListener(app.helpers.ClickDispatcher(this))
    }

    override fun onStart() {
        dialog?.window?.let {
            it.setBackgroundDrawable(ColorDrawable(0))
            // 80% of the display width, for example 864 px on a 1080 px wide display.
            it.setLayout((resources.displayMetrics.widthPixels * 0.8f).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        super.onStart()
    }

    /**
     * Each search resumes after the end of the previous match, so matches never overlap. With the
     * name at 10 and 30, spans cover 10 to 10 + length and 30 to 30 + length, and the loop ends
     * when indexOf returns -1. SPAN_EXCLUSIVE_EXCLUSIVE keeps a span from growing over text
     * inserted at its edges.
     */
    private fun linkAll(text: SpannableStringBuilder, name: String, first: ClickableSpan, next: () -> ClickableSpan) {
        var start = text.indexOf(name)
        var span = first
        while (start >= 0) {
            text.setSpan(span, start, start + name.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            start = text.indexOf(name, start + name.length)
            span = next()
        }
    }
}
