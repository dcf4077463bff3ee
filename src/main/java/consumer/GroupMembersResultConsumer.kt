package consumer

import app.function.ActionConsumer
import com.telriro.teacher.base.bean.LoadStatus
import presenter.LogEditPresenter
import request.RequestParams

/**
 * 可移除的群成员列表：结束页面加载状态后交给 onMessageHidden。
 */
class GroupMembersResultConsumer(private val presenter: LogEditPresenter) : ActionConsumer {
    override fun accept(value: Any) {
        val data = value as RequestParams
        presenter.view?.apply {
            setLoadStatus(LoadStatus.LAYOUT)
            onMessageHidden(data)
        }
    }
}
