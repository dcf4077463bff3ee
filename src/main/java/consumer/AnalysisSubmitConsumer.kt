/*
 * Handles a successful analysis submission: value must be RequestParams, the OPERATE status is
 * ended before onAdded runs, and a null view skips both.
 */
package consumer

import app.function.ActionConsumer
import app.request.load.LoadPresenter
import com.telriro.teacher.base.bean.LoadStatus
import request.RequestParams

/**
 * 提交题目解析的结果：关闭“保存中...”的加载框，交给页面的 onAdded 按返回码处理。
 */
class AnalysisSubmitConsumer(private val presenter: LoadPresenter) : ActionConsumer {

    override fun accept(value: Any?) {
        val data = value as RequestParams
        presenter.view?.apply {
            setLoadStatus(LoadStatus.OPERATE)
            onAdded(data)
        }
    }
}
