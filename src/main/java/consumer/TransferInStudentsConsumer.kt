/*
 * Handles the transfer-in class search result: the value must be RequestParams, LAYOUT is ended
 * before onLink runs, and a null view skips both.
 */
package consumer

import app.function.ActionConsumer
import app.loader.ExtraPresenter
import com.telriro.teacher.base.bean.LoadStatus
import request.RequestParams

/**
 * 转入班级搜索结果：结束页面加载状态，再交给界面的 onLink
 */
class TransferInStudentsConsumer(private val presenter: ExtraPresenter) : ActionConsumer {
    override fun accept(value: Any?) {
        val params = value as RequestParams
        presenter.view?.apply {
            setLoadStatus(LoadStatus.LAYOUT)
            onLink(params)
        }
    }
}
