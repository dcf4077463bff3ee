package app.dialog3

import android.view.View
import android.widget.EditText
import com.blankj.utilcode.util.KeyboardUtils
import com.telriro.teacher.R
import com.telriro.teacher.ui.makePaper.activity.PaperBookQuestionSearchActivity

/**
 * Click handler of plain buttons. Each public constructor fixes [kind] for its owner, and onClick
 * casts [target] back by that kind.
 */
class ActionClickListener private constructor(
    private val kind: Int,
    private val target: Any,
) : View.OnClickListener {

    /** 取消搜索：closes the keyboard and leaves the search page. */
    constructor(activity: PaperBookQuestionSearchActivity) : this(0, activity)

    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                val activity = target as PaperBookQuestionSearchActivity
                activity.findViewById<EditText>(R.id.edt_input)?.let { KeyboardUtils.hideSoftInput(it) }
                activity.onBackPressed()
            }
        }
    }
}
