package consumer

import app.error.ErrorMapper
import app.function.ActionConsumer
import com.telriro.teacher.base.bean.LoadStatus
import presenter.LogEditPresenter

/**
 * 群成员列表请求出错：页面显示错误状态并提示。
 */
class GroupMembersErrorConsumer(private val presenter: LogEditPresenter) : ActionConsumer {
    override fun accept(value: Any) {
        val error = value as Throwable
        presenter.view?.apply {
            setLoadStatus(LoadStatus.LAYOUT)
            showMessage(ErrorMapper.map(error), ErrorMapper.code, LoadStatus.LAYOUT)
        }
    }
}
