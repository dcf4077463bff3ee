/*
 * Signs a teacher in, opens MainActivity's message tab and sends chat messages through IMService
 * while the main screen is resumed, then stopped, then resumed again. After each message it reads
 * the notification under the fixed tag and id used in shown(). In the background, private and
 * group messages post notifications whose title, text and content intent point at the sender or
 * the group. In the foreground, no notification is posted. ApiServerRule supplies the server and
 * the emptied stored values for each test.
 */
package app.notify

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.view.View
import com.telriro.teacher.R
import com.telriro.teacher.testing.ApiServerRule
import com.telriro.teacher.ui.index.activity.MainActivity
import com.telriro.teacher.ui.txIM.ChatTestSupport
import com.telriro.teacher.testing.idle
import com.telriro.teacher.ui.txIM.activity.GroupConversationActivity
import com.telriro.teacher.ui.txIM.activity.UserConversationActivity
import com.tencent.imsdk.v2.IMService
import com.tencent.imsdk.v2.V2TIMManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * While the app is in the background, a new message shows a notification that opens its
 * chat; back in the foreground, messages give none.
 */
@RunWith(RobolectricTestRunner::class)
class NewMessageNotificationTest {

    @get:Rule
    val api = ApiServerRule()

    /**
     * Assigned in the test body and destroyed by closeScreens after each test.
     */
    private lateinit var main: ActivityController<MainActivity>

    @After
    fun closeScreens() {
        main.destroy()
        ChatTestSupport.closeAll()
    }

    private val manager = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * Reads the notification posted under this tag and id, or null when none is showing.
     */
    private fun shown(): Notification? = shadowOf(manager).getNotification("teacher_tuikit_common_msg", 523)

    private fun text(message: String) = V2TIMManager.getMessageManager().createTextMessage(message)

    @Test
    fun backgroundMessagesNotifyAndOpenTheirChat() {
        // The chat id is the account id prefixed with teacher_. The private messages below are
        // addressed to this id.
        val me = "teacher_${ChatTestSupport.signIn(api).id}"
        val groupId = ChatTestSupport.createGroup(api, "三年级群", "2", "小明")
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        main.get().findViewById<View>(R.id.tv_tab_message).performClick()
        idle()

        // Foreground case: MainActivity is resumed, so no notification is expected.
        IMService.sendMessage("student_100001", text("前台消息"), me, null)
        idle()
        assertNull(shown())

        // Stopping MainActivity puts the app in the background for the next two messages.
        main.pause().stop()
        IMService.sendMessage("student_100001", text("老师好"), me, null)
        idle()
        val private = shown()!!
        assertEquals("小明", private.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("老师好", private.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // Posted to the message channel created at start-up, which is high importance, so it rings.
        assertEquals("teacher_tuikit_common_msg", private.channelId)
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel(private.channelId).importance)
        assertEquals(Notification.FLAG_ONLY_ALERT_ONCE, private.flags and Notification.FLAG_ONLY_ALERT_ONCE)
        val opens = shadowOf(private.contentIntent).savedIntent
        assertEquals(UserConversationActivity::class.java.name, opens.component?.className)
        assertEquals("student_100001", opens.getStringExtra("targetUserId"))

        // A null receiver with a group id sends to the group. Its notification text puts the
        // sender's name before a full-width colon.
        IMService.sendMessage("student_100001", text("作业写完了"), null, groupId)
        idle()
        val group = shown()!!
        assertEquals("三年级群", group.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("小明：作业写完了", group.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals(GroupConversationActivity::class.java.name, shadowOf(group.contentIntent).savedIntent.component?.className)

        // Cleared so that the last assert sees only what the next message posts.
        manager.cancelAll()
        main.start().resume()
        IMService.sendMessage("student_100001", text("又一条"), me, null)
        idle()
        assertNull(shown())
    }
}
