/*
 * Re-checks the add-agency form after each keystroke in any field it is attached to, and turns the
 * submit button on or off.
 */
package app.ui.listener

import android.widget.EditText
import app.callback.SimpleTextWatcher
import com.blankj.utilcode.util.RegexUtils
import com.telriro.teacher.R
import com.telriro.teacher.ui.account.activity.AddAgencyActivity
import com.telriro.teacher.view.customView.RTextView

/**
 * 添加机构表单的输入监听：昵称、机构名称、联系人都已填写且手机号合法时，才能提交。
 * 每次输入都重新检查整张表单。
 */
class FormTextWatcher(private val activity: AddAgencyActivity) : SimpleTextWatcher() {

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        val filled = listOf(R.id.edt_nick_name, R.id.edt_orz_name, R.id.edt_link_name).all {
            activity.findViewById<EditText>(it).text.isNotEmpty()
        }
        val phone = activity.findViewById<EditText>(R.id.edt_phone).text
        // Whitespace counts as filled because the text is not trimmed. The phone check uses the
        // library's simple mobile-number pattern.
        activity.findViewById<RTextView>(R.id.rtv_submit).isEnabled = filled && RegexUtils.isMobileSimple(phone)
    }
}
