/*
 * Routes TUIKit chat-item gestures in a group conversation to the GroupConversationActivity that
 * owns this listener. A long press on a message, or selecting its text, opens the activity's
 * message menu. Re-editing a revoked text message puts its text back into the input box. Tapping
 * an avatar opens the sender's member detail page. Long-pressing another member's avatar shows a
 * three-item GroupMessageDialog, and GroupMemberActionCallback handles the choice.
 */
package app.chat.callback2

import android.text.TextUtils
import android.util.Log
import android.util.Pair
import android.view.View
import com.telriro.teacher.R
import com.telriro.teacher.ui.txIM.activity.GroupConversationActivity
import com.telriro.teacher.ui.txIM.activity.GroupMemberInfoDetailActivity
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean
import com.tencent.qcloud.tuikit.tuichat.ui.interfaces.OnItemClickListener
import com.tencent.qcloud.tuikit.tuichat.ui.view.ChatView
import app.dialog2.GroupMessageDialog
import utils.MapBuilder

class ChatItemClickListener(val activity: GroupConversationActivity) : OnItemClickListener() {
    override fun onMessageLongClick(view: View, position: Int, messageInfo: TUIMessageBean) {
        Log.i("NiceVideoPlayer","onMessageLongClick")
        // Messages whose msgType is 2 get no menu; every other type opens it with false as the
        // second argument.
        if (messageInfo.msgType != 2) {
            activity.showMessageMenu(messageInfo, false)
        }
    }

    override fun onReEditRevokeMessage(view: View?, position: Int, messageBean: TUIMessageBean?) {
        if (messageBean == null) {
            return
        }
        // Only msgType 1 messages are re-edited: the text is read from the underlying
        // V2TIMMessage's text element and appended to whatever is already in the chat_layout
        // input.
        if (messageBean.msgType == 1) {
            val chatLayout = activity.findViewById<ChatView>(R.id.chat_layout)
            chatLayout.inputLayout.appendText(messageBean.v2TIMMessage.textElem.text)
        }
    }

    override fun onTextSelected(view: View?, position: Int, messageInfo: TUIMessageBean?) {
        if (messageInfo!!.msgType != 2) {
            activity.showMessageMenu(messageInfo, false)
        }
    }

    override fun onUserIconClick(view: View, position: Int, messageInfo: TUIMessageBean) {
        Log.i("NiceVideoPlayer","onUserIconClick："+messageInfo.sender)
        GroupMemberInfoDetailActivity.start(activity, activity.conversationId,
            userId = messageInfo.sender, isInGroup = true)
    }

    override fun onUserIconLongClick(view: View?, position: Int, messageInfo: TUIMessageBean?) {
        // Your own avatar does nothing, and a null message falls through the next check as well,
        // so it also does nothing.
        if (messageInfo?.isSelf==true)
            return
        //长按头像 弹出操作菜单
        if (messageInfo!=null) {
            // Each entry holds the shown content and an id string from "1" to "3";
            // GroupMemberActionCallback branches on these same three strings.
            val messageList: MutableList<Map<String, String>> =
                ArrayList()
            messageList.add(MapBuilder.build(
                Pair("content", "查看资料"),
                Pair("id", "1")
            ))
            messageList.add(MapBuilder.build(
                Pair("content", "@TA"),
                Pair("id", "2")
            ))
            messageList.add(MapBuilder.build(
                Pair("content", "私信"),
                Pair("id", "3")
            ))
            val builder = GroupMessageDialog.Builder(activity)
            builder.messages = messageList
            val dialog = builder.create()
            // One-slot array shared with the callback, which reads and may overwrite it; the name
            // prefers nameCard, then nickName, then sender, so an empty nameCard with nickName
            // "nick" yields "nick".
            val names : Array<String?> = arrayOfNulls(1)
            if (TextUtils.isEmpty(messageInfo.nameCard)) {
                if (TextUtils.isEmpty(messageInfo.nickName)) {
                    names[0] = messageInfo.sender
                } else {
                    names[0] = messageInfo.nickName
                }
            } else {
                names[0] = messageInfo.nameCard
            }
            builder.callback = GroupMemberActionCallback(activity, messageInfo, names, dialog)
            // The callback is attached first, but the dialog is only shown while the activity is
            // alive, so no dialog is put on a destroyed or finishing window.
            if (activity.isDestroyed || activity.isFinishing) {
                return
            }
            dialog.show()
            // The width is set after show(), once the window exists; any failure here is only
            // printed, and the dialog stays open at its default width.
            try {
                val params = dialog.window!!.attributes
                params.width = 400
                dialog.window!!.attributes = params
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


}
