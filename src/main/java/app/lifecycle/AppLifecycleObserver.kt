package app.lifecycle

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.notify.NotificationHelper
import com.blankj.utilcode.util.LogUtils
import com.telriro.teacher.ui.welcome.activity.WelcomeActivity
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMValueCallback

class AppLifecycleObserver(val context: Context) : Application.ActivityLifecycleCallbacks {

    // 记录Activity的启动数量
    var startedCount = 0
    // 标记上一个停止的 Activity 是否正在进行配置变更
    var changingConfigurations = false

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // A non-null bundle means the activity is being rebuilt from saved state. NEW_TASK lets
        // the start work when context is not an Activity.
        if (savedInstanceState != null) {
            // 存在恢复状态时记录日志并重新打开欢迎页
            LogUtils.d("程序异常结束: $savedInstanceState")
            val intent = Intent(activity, WelcomeActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

            context.startActivity(intent)
        }
    }

    override fun onActivityStarted(activity: Activity) {
        // 如果从 0 变为 1，说明 App 从后台回到了前台
        startedCount++
        if (startedCount == 1 && !changingConfigurations) {
            // 停止接收并移出消息输出流
            V2TIMManager.getMessageManager().removeAdvancedMsgListener(msgListener)
            // 清除掉所有挂起的Handler消息
            NotificationHelper.instance.handler.removeCallbacksAndMessages(null as Any?)
        }

        // The flag only applies to the next start, so it is cleared here.
        changingConfigurations = false
    }

    override fun onActivityStopped(activity: Activity) {
        // 如果变为 0，说明 App 进入了后台
        startedCount--
        if (startedCount == 0) {
            // 获取所有会话的未读消息数量总和
            V2TIMManager.getConversationManager().getTotalUnreadMessageCount(UnreadBadgeCallback())
            // 启动接收并输出消息流
            V2TIMManager.getMessageManager().addAdvancedMsgListener(msgListener)
        }

        // 标记是否正在进行配置变更
        changingConfigurations = activity.isChangingConfigurations
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    // V2TIM高级消息监听器
    val msgListener: V2TIMAdvancedMsgListener = object : V2TIMAdvancedMsgListener() {
        override fun onRecvNewMessage(msg: V2TIMMessage?) {
            super.onRecvNewMessage(msg)
            if (msg == null) return

            LogUtils.d("收到新的消息:onRecvNewMessage")
            // 如果是群聊，抓取群组名称展示
            if (msg.groupID != null && !msg.groupID.isEmpty()) {
                V2TIMManager.getGroupManager().getGroupsInfo(
                    mutableListOf<String?>(msg.groupID),
                    GroupNameCallback(
                        NotificationHelper.instance,
                        msg
                    )
                )
            } else {
                // 单聊，直接展示
                NotificationHelper.instance.showNotification(msg)
            }
        }
    }

    class UnreadBadgeCallback : V2TIMValueCallback<Long?> {
        override fun onSuccess(value: Long?) {
            if (value != null) {
                // toInt keeps only the low 32 bits, so a count above Int.MAX_VALUE wraps. When the
                // value is null, nothing is reported.
                val total: Int = value.toInt()
                V2TIMManager.getOfflinePushManager().doBackground(total, null)
            }
        }

        override fun onError(code: Int, desc: String?) {
        }
    }
}
