package app.dialog3

import android.view.View
import app.filter.VocabularyStatusPopup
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

    /** 单词筛选弹窗的关闭按钮：关闭弹窗，不改筛选条件。 */
    constructor(popup: VocabularyStatusPopup) : this(20, popup)

    override fun onClick(v: View?) {
        when (kind) {
            1 -> (target as VipActivationUserInfoConfirmDialog).dismiss()
            20 -> (target as VocabularyStatusPopup).dismiss()
        }
    }
}
