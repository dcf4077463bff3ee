/*
 * Picks a view callback by the kind fixed at construction; the value must be RequestParams, and a
 * null view skips everything.
 */
package loader

import app.function.ActionConsumer
import app.loader.PagePresenter
import com.telriro.teacher.base.bean.LoadStatus
import request.RequestParams

/**
 * 考试记录的请求结果交给页面：kind 0 是考试记录详情（onRetry），其他 kind 是添加考试记录（onHide）。
 * 加载状态先隐藏，再交给页面。
 */
class ResultConsumer(private val presenter: PagePresenter, private val kind: Int) : ActionConsumer {

    override fun accept(t: Any?) {
        val data = t as RequestParams
        presenter.view?.apply {
            if (kind == 0) {
                setLoadStatus(LoadStatus.LAYOUT)
                onRetry(data)
            } else {
                // Any kind but 0, such as 1, ends the default load status rather than LAYOUT
                // before onHide.
                setLoadStatus()
                onHide(data)
            }
        }
    }
}
