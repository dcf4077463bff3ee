/*
 * When the IM SDK quit fails, logs the description and shows a toast; when it succeeds, posts
 * GroupDetailRunnable to the UI thread, which sends the server quit request.
 */
package app.chat.callback2

import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.LogUtils
import com.telriro.teacher.ui.txIM.activity.GroupDetailAndSettingActivity
import com.tencent.imsdk.v2.V2TIMCallback

class GroupQuitCallback(val activity: GroupDetailAndSettingActivity) : V2TIMCallback {
    override fun onError(code: Int, desc: String?) {
        LogUtils.d("退出群聊结果:" + desc)
        ToastUtils.showShort("退出群组失败!")
    }
    override fun onSuccess() {
        activity.runOnUiThread(GroupDetailRunnable(activity))
    }
}
