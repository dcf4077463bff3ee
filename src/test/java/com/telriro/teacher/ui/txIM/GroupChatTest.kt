/*
 * Robolectric tests of a group chat reached through my groups, covering @mentions, the message
 * long-press menu (copy, recall, delete, report) and the avatar menu. openGroupChat builds the
 * state every test starts from. A teacher is signed in, a type "2" group holds 小明 and 小红, and 小明
 * posts one message before the chat is opened. The tests then check the bubbles in the chat view,
 * the SDK's group history, the clipboard and toasts. The long-press menus are tapped by row index
 * through ChatTestSupport.clickDialogRow, so the tests depend on each menu's row order. groupId is
 * shared by openGroupChat and history.
 */
package com.telriro.teacher.ui.txIM

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telriro.teacher.R
import com.telriro.teacher.testing.ApiServerRule
import com.telriro.teacher.ui.txIM.ChatTestSupport.allViews
import com.telriro.teacher.ui.txIM.ChatTestSupport.clickDialogRow
import com.telriro.teacher.testing.idle
import com.telriro.teacher.ui.txIM.ChatTestSupport.next
import com.telriro.teacher.ui.txIM.ChatTestSupport.row
import com.telriro.teacher.ui.txIM.ChatTestSupport.textView
import com.telriro.teacher.ui.txIM.activity.GroupConversationActivity
import com.telriro.teacher.ui.txIM.activity.GroupMemberSelectActivity
import com.telriro.teacher.ui.txIM.activity.MyGroupListActivity
import com.telriro.teacher.ui.txIM.activity.GroupMemberInfoDetailActivity
import com.telriro.teacher.ui.txIM.activity.UserConversationActivity
import com.telriro.teacher.ui.user.activity.BaseContentReportActivity
import com.tencent.imsdk.v2.IMService
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMValueCallback
import com.tencent.qcloud.tuikit.tuichat.ui.view.ChatView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.telriro.teacher.testing.latestToast

/**
 * My groups (from the message tab). A group chat with an @mention, and copying,
 * deleting and recalling messages from a message's menu. Reporting a message.
 */
@RunWith(RobolectricTestRunner::class)
class GroupChatTest {

    /**
     * The server the app talks to. createGroup stores the group and its members in it.
     */
    @get:Rule
    val api = ApiServerRule()

    /**
     * Closes every screen opened through ChatTestSupport after each test.
     */
    @After
    fun closeScreens() = ChatTestSupport.closeAll()

    /**
     * Set by openGroupChat. history reads messages of this group.
     */
    private lateinit var groupId: String

    /** Signs in, makes a group with 小明 and 小红 in which 小明 has written, and opens it from my groups. */
    private fun openGroupChat(): GroupConversationActivity {
        ChatTestSupport.signIn(api)
        // The tests assume the store gives 小明 the IM id student_100001 and 小红 student_100002.
        groupId = ChatTestSupport.createGroup(api, "三年级群", "2", "小明", "小红")
        // 小明 posts to the group, since the receiver is null and groupId is given, so the chat
        // opens with one message.
        IMService.sendMessage("student_100001", V2TIMManager.getMessageManager().createTextMessage("大家好"), null, groupId)
        val main = ChatTestSupport.openMessageTab()
        main.findViewById<View>(R.id.tv_my_group).performClick()
        val groups = next(main, MyGroupListActivity::class.java)
        val list = groups.findViewById<RecyclerView>(R.id.rcv)
        // The name carries the member count: the teacher plus two students make 3.
        assertEquals("三年级群（3）", row(list, 0).findViewById<TextView>(R.id.tv_group_name).text.toString())
        row(list, 0).performClick()
        return next(groups, GroupConversationActivity::class.java)
    }

    /**
     * Returns the group's latest 20 messages. The list is read right after the call, so it holds
     * what the callback delivered by then, or stays empty on error.
     */
    private fun history(): List<V2TIMMessage> {
        var messages: List<V2TIMMessage> = emptyList()
        V2TIMManager.getMessageManager().getGroupHistoryMessageList(groupId, 20, null, object : V2TIMValueCallback<MutableList<V2TIMMessage>> {
            override fun onSuccess(t: MutableList<V2TIMMessage>) { messages = t }
            override fun onError(code: Int, desc: String?) {}
        })
        return messages
    }

    /** Long-presses the bubble that shows [text]. */
    private fun pressMessage(chat: ChatView, text: String) {
        // Lays out the message list so the bubble's views exist before they are searched.
        row(chat.messageLayout, 0)
        (textView(chat.messageLayout, text).parent as View).performLongClick()
        idle()
    }

    @Test
    fun groupChatMentionsAMemberAndCopiesRecallsAndDeletesMessages() {
        val group = openGroupChat()
        val chat = group.findViewById<ChatView>(R.id.chat_layout)
        textView(chat.messageLayout, "大家好")

        // "@" opens the member picker; picking 小红 puts the mention in the input.
        allViews(chat.inputLayout).filterIsInstance<EditText>().first().append("@")
        val picker = shadowOf(group).nextStartedActivityForResult
        val select = ChatTestSupport.open(GroupMemberSelectActivity::class.java, picker.intent)
        // The picker's adapter is set from background work, so the main looper is idled until it
        // appears, for at most 5 s.
        ChatTestSupport.idleUntil { select.adapter != null }
        // indexOfFirst gives -1 if 小红 is absent, and row would then fail.
        val index = select.adapter!!.data.indexOfFirst { it.name == "小红" }
        row(select.findViewById(R.id.rcv), index).performClick()
        assertTrue(select.isFinishing)
        // The picker's result is handed back to the chat by hand, with the code and intent the
        // picker set when it finished.
        shadowOf(group).receiveResult(picker.intent, shadowOf(select).resultCode, shadowOf(select).resultIntent)
        ChatTestSupport.send(chat, "交作业")
        // The chat holds only one message of the teacher's, so the first isSelf message is the one
        // just sent.
        val sent = history().first { it.isSelf }
        assertEquals("@小红 交作业", sent.textElem.text)
        // The mention is sent both as text and as the target's IM id in the at-list.
        assertEquals(listOf("student_100002"), sent.groupAtUserList)

        // Copy my message, then recall it.
        pressMessage(chat, "@小红 交作业")
        // Menu row 0 copies the message, and row 5 recalls it.
        clickDialogRow(0)
        assertEquals("已复制消息", latestToast())
        val clipboard = RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("@小红 交作业", clipboard.primaryClip!!.getItemAt(0).text.toString())
        pressMessage(chat, "@小红 交作业")
        clickDialogRow(5)
        // A recalled message of your own leaves a notice in its place.
        textView(chat.messageLayout, "你撤回了一条消息 重新编辑")

        // Delete 小明's message: it leaves my chat.
        pressMessage(chat, "大家好")
        // Row 1 deletes 小明's message.
        clickDialogRow(1)
        // Lays the list out again so the deletion is reflected before the views are scanned.
        row(chat.messageLayout, 0)
        assertFalse(allViews(chat.messageLayout).filterIsInstance<TextView>().any { it.text.toString() == "大家好" })
        // The deletion also removes the message from the group history read through the SDK.
        assertFalse(history().any { it.sender == "student_100001" })
    }

    @Test
    fun reportFromMessageMenuNeedsAReasonThenSubmits() {
        val group = openGroupChat()
        val chat = group.findViewById<ChatView>(R.id.chat_layout)
        pressMessage(chat, "大家好")
        // Row 4 reports the message and opens the report screen.
        clickDialogRow(4)
        val report = next(group, BaseContentReportActivity::class.java)

        // Submitting with no reason ticked is refused with a toast.
        report.findViewById<View>(R.id.tv_submit).performClick()
        assertEquals("请先选择举报内容，可多选~", latestToast())

        report.findViewById<View>(R.id.ll_report3).performClick()
        report.findViewById<EditText>(R.id.edt_input).setText("发广告")
        // The counter shows typed length over the limit: the 3 characters of 发广告 give "3/1000".
        assertEquals("3/1000", report.findViewById<TextView>(R.id.tv_text_length).text.toString())
        report.findViewById<View>(R.id.tv_submit).performClick()
        report.supportFragmentManager.executePendingTransactions()
        // Submitting asks first in the dialog fragment tagged submitTips, whose right button
        // confirms.
        val confirm = report.supportFragmentManager.findFragmentByTag("submitTips")!!
        confirm.requireView().findViewById<View>(R.id.tv_toast_right).performClick()
        idle()
        assertEquals("您举报的内容已提交审核，感谢您的贡献。", latestToast())
        assertTrue(report.isFinishing)
    }

    @Test
    fun titleCountsMembersAndAvatarOpensProfileMentionAndPrivateChat() {
        val group = openGroupChat()
        // The chat title carries the member count as well: 1 teacher plus 2 students give 3.
        assertEquals("三年级群（3）", group.findViewById<TextView>(R.id.tv_title).text.toString())
        val chat = group.findViewById<ChatView>(R.id.chat_layout)
        row(chat.messageLayout, 0)
        // The row of 小明's message: his avatar, then his name and the bubble.
        val line = (textView(chat.messageLayout, "大家好").parent as View).parent.parent as android.view.ViewGroup
        val avatar = line.getChildAt(0)

        avatar.performClick()
        val profile = next(group, GroupMemberInfoDetailActivity::class.java)
        assertEquals("小明", profile.findViewById<TextView>(R.id.rtv_user_name).text.toString())

        // Long press: "@TA" mentions him in the input, "私信" opens a private chat with him.
        avatar.performLongClick()
        // On the avatar's long-press menu, row 1 is "@TA" and row 2 is "私信".
        clickDialogRow(1)
        // The mention ends with a space so that typing can go on after it.
        assertEquals("@小明 ", allViews(chat.inputLayout).filterIsInstance<EditText>().first().text.toString())
        avatar.performLongClick()
        clickDialogRow(2)
        val private = next(group, UserConversationActivity::class.java)
        // The private chat's id is the student's IM id.
        assertEquals("student_100001", private.conversationId)
    }
}
