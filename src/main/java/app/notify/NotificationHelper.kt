/*
 * Owns the app's notification channels and posts IM message notifications through one shared
 * instance. When a NotificationManager is available, construction creates both the call channel
 * and the common channel. showNotification then classifies the message, lets
 * NotificationBuilderAction fill the builder, and posts the result under a tag and ID fixed for
 * each kind. The handler is shared with the builder action, which schedules delayed work on it for
 * calls before API 26.
 */
package app.notify

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.media.RingtoneManager
import android.os.Build
import android.os.Handler
import androidx.core.app.NotificationManagerCompat
import com.blankj.utilcode.util.NotificationUtils
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.LogUtils
import com.telriro.teacher.base.MyApplication
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.qcloud.tuikit.tuichat.bean.CallModel
import kotlin.jvm.internal.Ref

class NotificationHelper {
    val handler = Handler()
    val context: Context = MyApplication.getAppContext()
    val notificationManager: NotificationManager? =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?

    init {
        if (notificationManager == null) {
            LogUtils.e("b","get NotificationManager failed")
        } else {
            createChannel(false)
            createChannel(true)
        }
    }

    /**
     * Does nothing below API 26, where channels do not exist. The ringing channel plays the
     * default ringtone with a four-pulse vibration pattern, while the common channel is silent but
     * still vibrates and flashes blue. Creating a channel whose ID already exists only updates
     * that channel, so repeated calls add no new channels.
     */
    fun createChannel(enableRing: Boolean) {
        if (notificationManager == null) {
            return
        }
        if (Build.VERSION.SDK_INT >= 26) {
            val channel: NotificationChannel?
            channel = if (enableRing) {
                NotificationChannel(
                    "teacher_tuikit_call_msg",
                    "音视频邀请消息通知",
                    NotificationManager.IMPORTANCE_HIGH
                )
            } else {
                NotificationChannel(
                    "teacher_tuikit_common_msg",
                    "新消息通知",
                    NotificationManager.IMPORTANCE_HIGH
                )
            }
            if (enableRing) {
                channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE), null)
                channel.description = "当程序处于后台时新的来电消息会通过通知栏提醒用户"
                channel.vibrationPattern = longArrayOf(0, 1000, 1000, 1000, 1000)
            } else {
                channel.description = "当程序处于后台时新消息会通过通知栏提醒用户"
                channel.setSound(null, null)
            }
            channel.enableVibration(true)
            channel.enableLights(true)
            channel.lightColor = Color.BLUE
            notificationManager?.createNotificationChannel(channel)
        }
    }

    fun showNotification(msg: V2TIMMessage, groupName: String = "") {
        // Clears every pending runnable and message on the handler, including a delayed task left
        // by an earlier call notification.
        handler?.removeCallbacksAndMessages(null)
        val callModel = CallModel.convert2VideoCallData(msg)
        val isDialing = Ref.BooleanRef()
        if (callModel != null) {
            // action 1 marks a call that is still dialing
            if (callModel.action == 1) {
                isDialing.element = true
            }
        }
        // Each kind reuses one tag and ID, so a new message replaces the previous message
        // notification and a new call replaces the previous call notification.
        val type = if (isDialing.element) "teacher_tuikit_call_msg" else "teacher_tuikit_common_msg"
        val id = if (isDialing.element) 524 else 523

        val wrapper = NotificationUtils.ChannelConfig(type, if (isDialing.element) "音视频邀请消息通知" else "新消息通知", NotificationManager.IMPORTANCE_HIGH)

        val action = NotificationBuilderAction(msg,groupName,isDialing,this,callModel)

        NotificationUtils.getNotification(wrapper, action)
        NotificationManagerCompat.from(Utils.getApp()).notify(type, id, action.notification)
    }

    companion object {
        @JvmField
        val instance = NotificationHelper()
    }

}
