/*
 * Receives the X5 pre-init result: onViewInitFinished stores the success flag in
 * AgreementStore.agreed, resets QbSdk on failure, then sends TBSSdkInitEvent with the same flag,
 * so listeners hear after the reset.
 */
package app.presenter2

import app.export.AgreementStore
import com.blankj.utilcode.util.LogUtils
import com.telriro.teacher.base.MyApplication
import com.telriro.teacher.base.event.TBSSdkInitEvent
import com.tencent.smtt.sdk.QbSdk

// 腾讯X5预初始化回调适配器
class TbsPreInitCallback(val application: MyApplication) : QbSdk.PreInitCallback {
        override fun onCoreInitFinished() {
            LogUtils.d("onCoreInitFinished")
        }

        override fun onViewInitFinished(arg0: Boolean) {
            LogUtils.d("app", " onViewInitFinished is $arg0")
            AgreementStore.agreed = arg0
            if (!arg0) {
                QbSdk.reset(application.applicationContext)
            }
            TBSSdkInitEvent(arg0).sendEvent()
        }
}
