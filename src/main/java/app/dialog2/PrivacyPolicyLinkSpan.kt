/*
 * Span for the privacy policy link: a tap starts PdfHtml5Activity on the policy page with 《隐私政策》,
 * using the dialog's context when one is present.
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
 * @类说明 隐私政策Click
 */
class PrivacyPolicyLinkSpan(private val dialog: UserAgreementTipsDialog)  : ClickableSpan() {
    override fun onClick(widget: View) {
        dialog.context?.let {
            PdfHtml5Activity.start(it, "https://portal.example/privacyProtocol", "《隐私政策》")
        }
    }

    override fun updateDrawState(ds: TextPaint) {
        // Replaces ClickableSpan's default link look with the theme color and no underline, read
        // from the application context on each draw.
        ds.color = MyApplication.getAppContext().resources.getColor(R.color.rectangle) //设置文字颜色
        ds.isUnderlineText = false
    }
}
