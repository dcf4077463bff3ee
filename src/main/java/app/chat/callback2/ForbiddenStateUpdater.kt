/*
 * A Runnable that applies a mute change to GroupMemberInfoDetailActivity: it stores timeSec as
 * muteEndTime, shows a toast and updates the tip on the forbidden-words item.
 */
package app.chat.callback2

import com.blankj.utilcode.util.ToastUtils
import com.telriro.teacher.R
import com.telriro.teacher.ui.txIM.activity.GroupMemberInfoDetailActivity
import com.telriro.teacher.view.customView.CustomSettingItemView

class ForbiddenStateUpdater(
    private val activity: GroupMemberInfoDetailActivity,
    private val timeSec: Int
) : Runnable {
    override fun run() {
        activity.muteEndTime = timeSec.toLong()
        // A timeSec of 0 is the unmute case and clears the tip with null; any other value sets an
        // empty tip.
        if (timeSec == 0) {
            ToastUtils.showShort("解除禁言成功!")
            activity.findViewById<CustomSettingItemView>(R.id.item_forbidden_words).setTipStr(null)
        } else {
            ToastUtils.showShort("已对该用户禁言!")
            activity.findViewById<CustomSettingItemView>(R.id.item_forbidden_words).setTipStr("")
        }
    }
}
