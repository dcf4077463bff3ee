/*
 * Binds a TIMSystemTextMessageBean into the chat row layout's text view. Other bean types, and
 * beans whose type is empty, return before the text view is touched. In that case the view keeps
 * whatever it last showed.
 */
package com.telriro.teacher.ui.txIM.viewHolder

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import com.telriro.teacher.R
import com.telriro.teacher.ui.txIM.message.TIMSystemTextMessageBean
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder.MessageContentHolder

class TIMSystemTextViewHolder(itemView: View) : MessageContentHolder(itemView) {
    override fun getVariableLayout(): Int {
        return R.layout.view_im_system_text_msg
    }

    override fun layoutVariableViews(msg: TUIMessageBean, position: Int) {
        // A plain Kotlin smart cast; on any other bean the method does nothing.
        if (msg !is TIMSystemTextMessageBean) return
        // Looked up on every bind and may be null, which is why each write below uses a safe call.
        val textContentTV = itemView.findViewById<TextView>(R.id.text_message_tv)
        val mTIMSystemTextMessageBean = msg

        val type = mTIMSystemTextMessageBean.getType()
        // getType maps null to "", so a payload without a type, or one that failed to parse, stops
        // here with no text set.
        if (TextUtils.isEmpty(type)) {
            return
        }
        if ("" == type) {
            textContentTV?.text = mTIMSystemTextMessageBean.getContent()
        } else {
            val  display = mTIMSystemTextMessageBean.getContent() + ""
            val ssb = SpannableStringBuilder(display)
            ssb.setSpan(ForegroundColorSpan(Color.parseColor("")),
                mTIMSystemTextMessageBean.getContent().length + 1, display.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            textContentTV?.text = ssb
        }

    }

}
