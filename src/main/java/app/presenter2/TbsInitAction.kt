/*
 * Sends TBSSdkInitEvent with false unless a download is in progress while AgreementStore.agreed is
 * true.
 */
package app.presenter2

import app.export.AgreementStore
import com.telriro.teacher.base.event.TBSSdkInitEvent
import com.tencent.smtt.sdk.TbsDownloader

// 腾讯X5初始化动作：判定是否需要发送初始化事件
object TbsInitAction : () -> Unit {
    override fun invoke() {
        if (!TbsDownloader.isDownloading() || !AgreementStore.agreed) {
            TBSSdkInitEvent(false).sendEvent()
        }
    }
}
