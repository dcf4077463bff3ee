package app.ui.listener

import android.content.DialogInterface
import android.widget.EditText
import com.blankj.utilcode.util.ToastUtils
import com.telriro.teacher.ui.txIM.activity.GroupMemberInfoDetailActivity

/**
 * 对话框确定按钮的处理，按构造时的目标分 kind。
 */
class DialogClickHandler private constructor(
    private val kind: Int,
    private val target: Any,
    private val input: EditText?,
) : DialogInterface.OnClickListener {

    /** 群成员资料页：输入禁言分钟数后禁言该成员。 */
    constructor(editText: EditText, activity: GroupMemberInfoDetailActivity) : this(0, activity, editText)

    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (kind) {
            0 -> {
                val activity = target as GroupMemberInfoDetailActivity
                // 空的或为 0 的时长不提交，对话框留着重填
                val minutes = input?.text?.toString()?.trim()?.toIntOrNull() ?: 0
                if (minutes <= 0) {
                    ToastUtils.showShort("请输入禁言时长")
                    return
                }
                dialog?.dismiss()
                activity.muteMember(minutes)
            }
        }
    }
}
