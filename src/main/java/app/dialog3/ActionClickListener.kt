/*
 * One View.OnClickListener type serves several unrelated screens. Each constructor records a kind
 * number with its owner, and onClick switches on that number to cast the owner back and run that
 * screen's action. Kinds 1 and 4 dismiss a dialog, 20 dismisses a popup, 3 resets a date range
 * picker and 2 leaves a search page.
 */
package app.dialog3

import android.view.View
import app.dialog.DateRangePickerDialog
import app.filter.VocabularyStatusPopup
import android.widget.EditText
import com.blankj.utilcode.util.KeyboardUtils
import com.telriro.teacher.R
import com.telriro.teacher.ui.makePaper.activity.PaperBookQuestionSearchActivity
import com.telriro.teacher.view.dialog.AppUpdateTipsDialog
import com.telriro.teacher.view.dialog.VipActivationUserInfoConfirmDialog

/**
 * Click handler of plain buttons. Each public constructor fixes [kind] for its owner, and onClick
 * casts [target] back by that kind.
 */
class ActionClickListener private constructor(
    private val kind: Int,
    private val target: Any,
) : View.OnClickListener {

    /** 激活会员的信息确认框：取消即关闭。 */
    constructor(dialog: VipActivationUserInfoConfirmDialog) : this(1, dialog)

    /** 取消搜索：closes the keyboard and leaves the search page. */
    constructor(activity: PaperBookQuestionSearchActivity) : this(2, activity)

    /** 日期范围的重置：回到打开时的起止日期，重新从开始日期选起。 */
    constructor(dialog: DateRangePickerDialog) : this(3, dialog)

    /** 升级下载中的“后台下载”：关闭弹窗，下载继续。 */
    constructor(dialog: AppUpdateTipsDialog) : this(4, dialog)

    /** 单词筛选弹窗的关闭按钮：关闭弹窗，不改筛选条件。 */
    constructor(popup: VocabularyStatusPopup) : this(20, popup)

    override fun onClick(v: View?) {
        when (kind) {
            20 -> (target as VocabularyStatusPopup).dismiss()
            1 -> (target as VipActivationUserInfoConfirmDialog).dismiss()
            // Restores the dates the picker opened with and returns to range mode with the start
            // field selected. It then updates the start label and the picker options to match.
            3 -> (target as DateRangePickerDialog).apply {
                startDate.time = initialStart
                endDate.time = initialEnd
                isRange = true
                startView?.isSelected = true
                endView?.isSelected = false
                updateStartLabel()
                refreshPickerOptions()
            }
            4 -> (target as AppUpdateTipsDialog).dismiss()
            2 -> {
                val activity = target as PaperBookQuestionSearchActivity
                // The keyboard is hidden before going back. If the input is not found, only the
                // back press runs.
                activity.findViewById<EditText>(R.id.edt_input)?.let { KeyboardUtils.hideSoftInput(it) }
                activity.onBackPressed()
            }
        }
    }
}
