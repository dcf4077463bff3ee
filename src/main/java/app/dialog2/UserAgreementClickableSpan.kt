/*
 * Clickable span for the user agreement link: a tap opens the use-protocol page in
 * PdfHtml5Activity with 《用户使用协议》, and the text is drawn in the theme color with no underline.
 */
package app.dialog2

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.telriro.teacher.R
import com.telriro.teacher.base.PdfHtml5Activity
import com.telriro.teacher.base.MyApplication
import com.telriro.teacher.view.dialog.UserAgreementTipsDialog

/**
 * @类说明 UserAgreementClickableSpan
 */
class UserAgreementClickableSpan(private val dialog: UserAgreementTipsDialog) : ClickableSpan() {
    override fun onClick(widget: View) {
        // Skipped when the dialog has no context.
        dialog.context?.let {
            PdfHtml5Activity.start(it, "https://portal.example/useProtocol", "《用户使用协议》")
        }
    }

    override fun updateDrawState(ds: TextPaint) {
        ds.color = MyApplication.getAppContext().resources.getColor(R.color.rectangle) //设置文字颜色
        ds.isUnderlineText = false
    }
}
