/*
 * Handles the choice made in the member action dialog that a long press on a group member's avatar
 * opens, and always dismisses that dialog afterwards. Content "1" opens the member's detail page,
 * "2" inserts an @ mention and "3" starts a one-to-one chat. Any other value only closes the
 * dialog.
 */
package app.chat.callback2

import android.text.TextUtils
import app.callback.OnStringIntListener
import com.telriro.teacher.ui.txIM.activity.BaseConversationActivity
import com.telriro.teacher.ui.txIM.activity.GroupMemberInfoDetailActivity
import com.telriro.teacher.ui.txIM.activity.UserConversationActivity
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean
import app.dialog2.GroupMessageDialog
import utils.StringArrays

class GroupMemberActionCallback(
    val activity: BaseConversationActivity,
    val message: TUIMessageBean,
    val names: Array<String?>,
    val dialog: GroupMessageDialog,
) : OnStringIntListener {

    override fun onResult(content: String?, id: Int) {
        if ("1" == content) {
            GroupMemberInfoDetailActivity.start(
                activity,
                activity.conversationId,
                userId = message.sender,
                isInGroup = true
            )
        } else if ("2" == content) {
            // The mention shows names[0] and uses sender as the id, each passed to
            // StringArrays.join as a one-element array.
            activity.chatView?.inputLayout?.appendAtText()
            activity.chatView?.inputLayout?.updateInputText(
                StringArrays.join(arrayOf(names[0])),
                StringArrays.join(arrayOf(message.sender))
            )
        } else if ("3" == content) {
            // Recomputes the name in the listener's order (nameCard, then nickName, then sender)
            // and writes it back into the shared slot.
            if (!TextUtils.isEmpty(message.nameCard)) {
                names[0] = message.nameCard
            } else if (!TextUtils.isEmpty(message.nickName)) {
                names[0] = message.nickName
            } else {
                names[0] = message.sender
            }
            UserConversationActivity.startChat(activity, message.sender, names[0])
        }
        dialog.dismiss()
    }

}
