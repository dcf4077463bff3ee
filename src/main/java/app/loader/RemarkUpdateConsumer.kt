/*
 * Success consumer for a remark edit: it hands the reply to the view, with the file id and remark
 * fixed when the consumer was built. Nothing runs without a view.
 */
package app.loader

import app.function.ActionConsumer
import request.RequestParams

/**
 * 班级文件备注的修改结果，连同文件 id 与新的备注交给页面的 onResult
 */
class RemarkUpdateConsumer(
    private val presenter: DataPresenter2,
    private val fileId: String,
    private val remark: String
) : ActionConsumer {

    override fun accept(t: Any?) {
        presenter.view?.apply {
            setLoadStatus()
            onResult(t as RequestParams, fileId, remark)
        }
    }
}
