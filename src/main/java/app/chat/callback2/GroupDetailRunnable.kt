/*
 * Runs one of two unrelated tasks, chosen by the constructor that built it: the activity
 * constructor sets type 0 and the notification builder constructor sets type 1. Type 0 sends a
 * quit-group request for the activity's group, with the session token and imId, through the
 * activity's presenter on io-to-main schedulers. Any other type cancels a notification and changes
 * the builder's content text. GroupQuitCallback posts the type-0 form to the UI thread after the
 * IM SDK quit succeeds.
 */
package app.chat.callback2

import androidx.core.app.NotificationCompat
import app.rx.ApiServiceHolder
import com.blankj.utilcode.util.NotificationUtils
import com.telriro.teacher.ui.txIM.activity.GroupDetailAndSettingActivity
import app.consumer.LoadResultConsumer
import app.consumer.ShareResultConsumer
import app.util2.buildSignedForm
import params.RequestParams
import io.reactivex.internal.functions.Functions
import app.helpers.SchedulerUtil
import app.export.UserSessionStore

class GroupDetailRunnable : Runnable {
    val type: Int
    /**
     * Holds either the activity or the builder, and run casts it by type, so type and target must
     * always come from the same constructor.
     */
    val target: Any

    constructor(activity: GroupDetailAndSettingActivity) {
        type = 0
        target = activity
    }

    constructor(builder: NotificationCompat.Builder)  {
        target = builder
        type = 1
    }


    override fun run() {
        when (type) {
            0 -> {
                val activity = target as GroupDetailAndSettingActivity
                val presenter = activity.presenter
                val params = RequestParams(null)
                params.put("token", UserSessionStore.getToken())
                params.put("groupId", activity.groupId)
                params.put("imId", UserSessionStore.getLoginValue("imId", ""))
                presenter.checkViewAttached()
                presenter.view?.showLoading("请求中...")
                // the model is resolved before the request is sent
                presenter.model
                val requestBody = params.buildSignedForm()
                val observable = ApiServiceHolder.service.quitGroup(requestBody).compose(SchedulerUtil.ioToMain())
                val disposable = observable.subscribe(
                    LoadResultConsumer(presenter),
                    ShareResultConsumer(presenter),
                    Functions.EMPTY_ACTION,
                    Functions.emptyConsumer()
                )
                presenter.addSubscription(disposable)
            }
            else -> {
                val builder = target as NotificationCompat.Builder
                NotificationUtils.cancel("teacher_tuikit_call_msg", 524)
                builder.setContentText("通话失去响应")
            }
        }
    }
}
