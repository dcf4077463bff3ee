/*
 * Fills in a NotificationCompat builder for one incoming IM message and keeps the built
 * Notification for the caller to post. NotificationHelper creates this consumer and passes it to
 * NotificationUtils.getNotification, which calls accept with a builder. The helper then reads
 * notification, so accept must already have run by then. The shared isDialing flag and callModel
 * choose between two paths: a call opens WelcomeActivity and keeps alerting, and any other message
 * opens a group or one-to-one conversation and clears the call notification.
 */
package app.notify

import android.app.Notification
import android.app.PendingIntent
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.os.Build
import android.os.SystemClock
import android.text.Html
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import com.blankj.utilcode.util.NotificationUtils
import com.blankj.utilcode.util.Utils
import com.telriro.teacher.base.MyApplication
import com.telriro.teacher.ui.txIM.activity.GroupConversationActivity
import com.telriro.teacher.ui.txIM.activity.UserConversationActivity
import com.telriro.teacher.ui.welcome.activity.WelcomeActivity
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.qcloud.tuikit.tuichat.bean.CallModel
import com.tencent.qcloud.tuikit.tuisearch.util.MessageInfoUtil
import app.chat.callback2.GroupDetailRunnable
import kotlin.jvm.internal.Ref

/**
 * isDialing is a reference shared with the creating helper; only its element is read here, once to
 * pick the intent and once to pick the flags.
 */
internal class NotificationBuilderAction(
    private val msg: V2TIMMessage,
    private val groupName: String,
    private val isDialing: Ref.BooleanRef,
    private val helper: NotificationHelper,
    private val callModel: CallModel?,
) : Utils.Consumer<NotificationCompat.Builder> {

    /** The notification built from the builder, with the call or message flags; this is the one posted. */
    lateinit var notification: Notification

    override fun accept(t: NotificationCompat.Builder) {
        t.setTicker("收到一条新消息").setWhen(System.currentTimeMillis())
        val offlinePushInfo = msg.offlinePushInfo
        var title: String? = null
        var desCription: String? = null
        if (offlinePushInfo != null) {
            title = offlinePushInfo.title
            desCription = offlinePushInfo.desc
        }
        // When the push info has no title, a one-to-one message falls back from friend remark to
        // nickname to user ID. A group message falls back from the passed group name to the
        // sender's name card to the group ID. For example, a group message with groupName "" and
        // nameCard "Ann" gets the title "Ann".
        if (TextUtils.isEmpty(title)) {
            if (TextUtils.isEmpty(msg.groupID)) {
                title = if (!TextUtils.isEmpty(msg.friendRemark)) {
                    msg.friendRemark
                } else if (!TextUtils.isEmpty(msg.nickName)) {
                    msg.nickName
                } else {
                    msg.userID
                }
            } else {
                title = groupName
                if (title.isNullOrEmpty()) {
                    title = msg.nameCard
                }
                if (title.isNullOrEmpty()) {
                    title = msg.groupID
                }
            }
        }
        t.setContentTitle(title)
        if (!TextUtils.isEmpty(desCription)) {
            t.setContentText(Html.fromHtml(desCription))
        }
        else {
            // Without a push description, the text comes from the parsed message's extra. Group
            // messages get the sender's nickname and a full-width colon in front, so nickname Ann
            // and extra hi give Ann：hi. If parsing returns null, no text is set.
            val msgInfo = MessageInfoUtil.createMessageInfo(msg)

            if (msgInfo != null) {
                if (msg.groupID.isNullOrEmpty()) {
                    t.setContentText(Html.fromHtml(msgInfo.extra.toString()))
                } else {
                    t.setContentText(
                        Html.fromHtml(
                            StringBuilder(
                                if (msg.nickName.isNullOrEmpty()) {
                                    ""
                                } else "${msg.nickName}："
                            ).append(msgInfo.extra).toString()
                        )
                    )
                }
            }
        }

        t.setSmallIcon(2131558411)
//        表示用于显示到通知栏上面的大图标
        if (Build.VERSION.SDK_INT >= 23) {
            t.setLargeIcon(
                BitmapFactory.decodeResource(
                    MyApplication.getAppContext().getResources(),
                    2131558466
                )
            )
        }
        val intent: Intent
        if (isDialing.element) {
            intent = Intent(helper.context, WelcomeActivity::class.java)
            intent.putExtra("chatInfo", callModel)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        } else {
            if (!TextUtils.isEmpty(msg.groupID)) {
                intent = Intent(helper.context, GroupConversationActivity::class.java)
                intent.putExtra("groupId", msg.groupID)
                intent.putExtra("title", msg.nickName)
                intent.putExtra("isFromNotification", true)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            } else {
                intent = Intent(helper.context, UserConversationActivity::class.java)
                intent.putExtra("targetUserId", msg.userID)
                intent.putExtra("title", msg.nickName)
                intent.putExtra("isFromNotification", true)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
        }
        // The request code is the uptime in milliseconds cut to an Int, so successive
        // notifications usually get distinct PendingIntents, and FLAG_UPDATE_CURRENT does not
        // overwrite the extras of an earlier one.
        val pendingIntent = PendingIntent.getActivity(
            helper.context, SystemClock.uptimeMillis().toInt(), intent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
        t.setContentIntent(pendingIntent)
        t.setAutoCancel(true)
        t.setPriority(NotificationCompat.PRIORITY_MAX)
        if (Build.VERSION.SDK_INT >= 21) {
            t.setSound(null)
        } else {
            t.setSound(null)
        }
        notification = t.build()
        // Call notifications get the insistent flag, which repeats the alert sound until the user
        // responds. Before API 26 there is no channel, so the ringtone and vibration are set on
        // the notification itself, and a GroupDetailRunnable is posted on the helper's handler to
        // run after 30 seconds. The next showNotification clears that runnable.
        if (isDialing.element) {
            notification.flags = Notification.FLAG_INSISTENT
            if (Build.VERSION.SDK_INT < 26) {
                notification.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
                notification.vibrate = longArrayOf(0,1000,1000,1000,1000)
                helper.handler.postDelayed(GroupDetailRunnable(t), 30000)
            }
        } else {
            // A normal message removes the call notification that NotificationHelper posts under
            // this tag with ID 524.
            NotificationUtils.cancel("teacher_tuikit_call_msg", 524)
            notification.flags = Notification.FLAG_AUTO_CANCEL or Notification.FLAG_ONLY_ALERT_ONCE
            if (Build.VERSION.SDK_INT < 26) {
                notification.defaults = Notification.DEFAULT_LIGHTS
            }
        }
    }


}
