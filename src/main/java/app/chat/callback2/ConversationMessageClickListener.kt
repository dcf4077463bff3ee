/*
 * Routes taps on chat message items to the owning UserConversationActivity. Long-presses and text
 * selections open the activity's message menu unless msgType is 2. Re-editing a revoked message
 * with msgType 1 appends its text element to the input layout of the ChatView found by
 * R.id.chat_layout. Icon clicks are only logged.
 */
package app.chat.callback2

import android.util.Log
import android.view.View
import com.telriro.teacher.R
import com.telriro.teacher.ui.txIM.activity.UserConversationActivity
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean
import com.tencent.qcloud.tuikit.tuichat.ui.interfaces.OnItemClickListener
import com.tencent.qcloud.tuikit.tuichat.ui.view.ChatView

class ConversationMessageClickListener(
    private val activity: UserConversationActivity,) : OnItemClickListener() {
    override fun onMessageLongClick(
        view: View, position: Int,
        messageInfo: TUIMessageBean
    ) {
        Log.i("NiceVideoPlayer", "onMessageLongClick")
        //长按消息，弹出菜单
        if (messageInfo.msgType == 2) {
            return
        }
        activity.showMessageMenu(messageInfo, false)
    }

    override fun onUserIconLongClick(view: View?, position: Int, messageInfo: TUIMessageBean?) {}
    override fun onUserIconClick(view: View, position: Int, messageInfo: TUIMessageBean) {
        Log.i("NiceVideoPlayer", "onUserIconClick" + "：" + messageInfo.sender)
        //点击用户头像
    }

    override fun onReEditRevokeMessage(view: View?, position: Int, messageInfo: TUIMessageBean?) {
        if (messageInfo == null) return
        if (messageInfo.msgType == 1) {
            val chatView = activity.findViewById<ChatView>(R.id.chat_layout)
            // The text is appended rather than set, so anything already typed stays in front of
            // the restored message text.
            chatView.inputLayout.appendText(messageInfo.v2TIMMessage.textElem.text)
        }
    }

    override fun onTextSelected(view: View?, position: Int, messageInfo: TUIMessageBean?) {
        // The !! makes a null messageInfo throw here, whereas onReEditRevokeMessage returns early
        // on null.
        if (messageInfo!!.msgType == 2) {
            return
        }
        activity.showMessageMenu(messageInfo, false)
    }
}
