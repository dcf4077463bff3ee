/*
 * Builds a confirmation dialog for disbanding the class whose className the given
 * ClassDetailActivity exposes, with a warning that the action cannot be undone. Confirming
 * dispatches to a DispatchClickListener wrapping the activity and cancelling goes to
 * DialogCancelAction. The dialog is marked non-cancelable, and a countdown of 5 starts with two
 * resolved colors.
 */
package com.telriro.teacher.ui.classManager.activity

import app.export.DialogCancelAction
import app.dialog4.ColorResolver
import com.telriro.teacher.R
import com.telriro.teacher.base.MyApplication
import app.dialog2.CommonDialog
import app.helpers.DispatchClickListener

/**
 * 解散班级操作动作类
 */
class DisbandClassAction(private val activity: ClassDetailActivity) : Function0<Unit> {
    override fun invoke() {
        CommonDialog.Builder(activity).run {
            setMessage("此操作不可恢复，确定要将“${activity.className}”解散吗？")
            positiveText = "确定解散"; positiveListener = DispatchClickListener(activity)
            negativeText = "取消"; negativeListener = DialogCancelAction
            cancelable = false
            startCountdown(
                5,
                ColorResolver.getColor(R.color.clickAfterColor3),
                MyApplication.getAppContext().resources.getColor(R.color.green)
            )
        }
    }
}
