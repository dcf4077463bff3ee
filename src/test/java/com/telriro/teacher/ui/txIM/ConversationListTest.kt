/*
 * Robolectric tests of the message tab's conversation list and the private chat a row opens, run
 * against the server that ApiServerRule supplies and against IMService, which the tests call
 * directly to set profiles and deliver messages. Each test signs in through ChatTestSupport, which
 * marks the agreement accepted and restarts the IM SDK. It seeds IM state, opens MainActivity's
 * message tab and drives views by clicks. It then checks adapter counts, view visibility and what
 * the SDK's history calls return. Every screen opened through ChatTestSupport is closed after each
 * test, and main and fragment are shared only by tests that call openMessageTab first.
 */
package com.telriro.teacher.ui.txIM

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.telriro.teacher.R
import com.telriro.teacher.testing.ApiServerRule
import com.telriro.teacher.ui.index.activity.MainActivity
import com.telriro.teacher.ui.txIM.ChatTestSupport.allViews
import com.telriro.teacher.ui.txIM.ChatTestSupport.clickMenu
import com.telriro.teacher.testing.idle
import com.telriro.teacher.ui.txIM.ChatTestSupport.row
import com.telriro.teacher.ui.txIM.activity.UserConversationActivity
import com.telriro.teacher.ui.txIM.fragment.ConversationListFragment
import com.tencent.imsdk.v2.IMService
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMValueCallback
import com.tencent.qcloud.tuikit.tuichat.ui.view.ChatView
import com.tencent.qcloud.tuikit.tuiconversation.ui.view.ConversationLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.assertNull
import org.robolectric.Shadows.shadowOf
import com.telriro.teacher.ui.login.activity.LoginActivity
import com.telriro.teacher.ui.txIM.activity.MyGroupListActivity
import com.classic.common.MultipleStatusView
import app.export.UserSessionStore
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import com.telriro.teacher.testing.latestToast

/**
 * The message tab signs in to IM and lists the conversations; pin and delete from a row's
 * menu. A row opens the private chat, which shows and sends messages.
 */
@RunWith(RobolectricTestRunner::class)
class ConversationListTest {

    /**
     * The rule supplies the server the app's requests reach. Its store is also read and changed
     * directly, as when a session is expired.
     */
    @get:Rule
    val api = ApiServerRule()

    /**
     * Closes, newest first, every screen opened through ChatTestSupport, so none of them is still
     * subscribed when the next test runs.
     */
    @After
    fun closeScreens() = ChatTestSupport.closeAll()

    /**
     * Set by openMessageTab. Being lateinit, reading it in a test that never called that helper
     * throws.
     */
    private lateinit var main: MainActivity
    private lateinit var fragment: ConversationListFragment

    /** Signs in, has 小明 write to the teacher, and opens the message tab; returns the teacher's IM id. */
    private fun openMessageTab(): String {
        // The teacher's IM id is "teacher_" plus the server account id, the same form
        // ChatTestSupport.imLogin uses.
        val me = "teacher_${ChatTestSupport.signIn(api).id}"
        // Gives student_1 a nickname, which the chat title is later expected to show.
        IMService.setUserProfile("student_1", "小明")
        // Delivered from student_1 to the teacher before the tab opens, so the first load of the
        // list already holds one conversation.
        IMService.sendMessage("student_1", V2TIMManager.getMessageManager().createTextMessage("老师好"), me, null)
        main = ChatTestSupport.openMessageTab()
        // single() fails if the tab holds no ConversationListFragment or more than one.
        fragment = main.supportFragmentManager.fragments.filterIsInstance<ConversationListFragment>().single()
        return me
    }

    @Test
    fun messageTabSignsInToImListsPinsAndDeletesConversations() {
        val me = openMessageTab()
        // Opening the message tab by itself logged the teacher in to IM.
        assertEquals(me, V2TIMManager.getInstance().loginUser)
        val list = fragment.requireView().findViewById<ConversationLayout>(R.id.conversation_layout).conversationList
        // Exactly one conversation, the one started by student_1's message.
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals(View.GONE, fragment.requireView().findViewById<View>(R.id.fl_no_login).visibility)

        // Pin it from the long-press menu; the menu then offers to unpin.
        row(list, 0).performLongClick()
        // Menu row 0 pins the conversation. The second long press rebuilds the menu, whose first
        // action is then the unpin one.
        clickMenu(fragment.popListView!!, 0)
        row(list, 0).performLongClick()
        assertEquals("取消置顶", fragment.popMenuActions[0].actionName)
        // Delete it: the list is empty and the empty view shows.
        clickMenu(fragment.popListView!!, 1)
        // After deleting, no conversation is left and the empty view takes over.
        assertEquals(0, list.adapter!!.itemCount)
        assertEquals(View.VISIBLE, fragment.requireView().findViewById<View>(R.id.ll_do_data).visibility)

        // A new message brings it back, and the empty view goes.
        IMService.sendMessage("student_1", V2TIMManager.getMessageManager().createTextMessage("在吗"), me, null)
        // Lets the delivered message reach the list before the count is read.
        idle()
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals(View.GONE, fragment.requireView().findViewById<View>(R.id.ll_do_data).visibility)
    }

    @Test
    fun emptyFirstLoadShowsTheEmptyViewUntilAMessageComes() {
        // No message is seeded here, so the first load returns zero conversations.
        val me = "teacher_${ChatTestSupport.signIn(api).id}"
        fragment = ChatTestSupport.openMessageTab().supportFragmentManager.fragments.filterIsInstance<ConversationListFragment>().single()
        val empty = fragment.requireView().findViewById<View>(R.id.ll_do_data)
        assertEquals(View.VISIBLE, empty.visibility)
        IMService.sendMessage("student_1", V2TIMManager.getMessageManager().createTextMessage("老师好"), me, null)
        // The first incoming message alone is enough to hide the empty view.
        idle()
        assertEquals(View.GONE, empty.visibility)
    }

    @Test
    fun rowOpensPrivateChatThatShowsAndSendsMessages() {
        openMessageTab()
        val list = fragment.requireView().findViewById<ConversationLayout>(R.id.conversation_layout).conversationList
        row(list, 0).performClick()
        val chat = ChatTestSupport.next(main, UserConversationActivity::class.java)
        // The title is the first non-empty TextView inside the title view, and it shows the
        // nickname set for student_1.
        assertEquals("小明", chat.findViewById<View>(R.id.title_view).let { v -> allViews(v).filterIsInstance<TextView>().first { it.text.isNotEmpty() }.text.toString() })
        val chatView = chat.findViewById<ChatView>(R.id.chat_layout)
        // Lays out the message list so its bubbles are bound before textView searches them.
        // textView throws if the greeting is missing, which makes it act as the assertion.
        row(chatView.messageLayout, 0)
        ChatTestSupport.textView(chatView.messageLayout, "老师好")

        ChatTestSupport.send(chatView, "你好，小明")
        var sent: List<V2TIMMessage> = emptyList()
        // sent is read right after the call, so the check relies on the callback having run by
        // then. onError leaves sent empty and the assertion below fails.
        V2TIMManager.getMessageManager().getC2CHistoryMessageList("student_1", 20, null, object : V2TIMValueCallback<MutableList<V2TIMMessage>> {
            override fun onSuccess(t: MutableList<V2TIMMessage>) { sent = t }
            override fun onError(code: Int, desc: String?) {}
        })
        // isSelf together with userID picks the teacher's outgoing C2C message to student_1.
        assertTrue(sent.any { it.isSelf && it.userID == "student_1" && it.textElem.text == "你好，小明" })
        // Two bubbles: 小明's greeting and the message just sent.
        assertEquals(2, chatView.messageLayout.adapter!!.itemCount)

        // Unsent text stays as the chat's draft: the list shows it, and the chat opens with it.
        allViews(chatView.inputLayout).filterIsInstance<EditText>().first().setText("明天见")
        // The draft is checked only after the chat has been paused and stopped, as when the user
        // leaves it.
        ChatTestSupport.leave(chat)
        // The row's text carries the draft marker in front of the unsent text.
        ChatTestSupport.textView(row(list, 0), "[草稿] 明天见")
        row(list, 0).performClick()
        val again = ChatTestSupport.next(main, UserConversationActivity::class.java)
        val input = allViews(again.findViewById<ChatView>(R.id.chat_layout).inputLayout).filterIsInstance<EditText>().first()
        assertEquals("明天见", input.text.toString())
    }

    @Test
    fun signedOutTabAsksToLogInAndMyGroupsHandleEmptyAndExpiredSession() {
        // Not signed in: the tab covers the list with a login prompt that opens the login page.
        IMService.reset()
        val signedOut = ChatTestSupport.openMessageTab()
        val tab = signedOut.supportFragmentManager.fragments.filterIsInstance<ConversationListFragment>().single()
        assertEquals(View.VISIBLE, tab.requireView().findViewById<View>(R.id.fl_no_login).visibility)
        assertNull(V2TIMManager.getInstance().loginUser)
        tab.requireView().findViewById<View>(R.id.fl_no_login).performClick()
        // Tapping the prompt starts the login screen.
        assertEquals(LoginActivity::class.java.name, shadowOf(signedOut).nextStartedActivity.component?.className)

        // Signed in without groups: my groups shows its empty view.
        ChatTestSupport.signIn(api)
        val main = ChatTestSupport.openMessageTab()
        main.findViewById<View>(R.id.tv_my_group).performClick()
        val groups = ChatTestSupport.next(main, MyGroupListActivity::class.java)
        assertEquals(MultipleStatusView.STATUS_EMPTY, groups.findViewById<MultipleStatusView>(R.id.multiple_status_view).viewStatus)

        // The session has expired: my groups sends to the login page.
        api.store.expire(UserSessionStore.getToken())
        main.findViewById<View>(R.id.tv_my_group).performClick()
        val again = ChatTestSupport.next(main, MyGroupListActivity::class.java)
        // The refusal shows as this toast, and then the login page is started.
        assertEquals("登录已过期，请重新登录!", latestToast())
        assertEquals(LoginActivity::class.java.name, shadowOf(again).nextStartedActivity.component?.className)
    }
}
