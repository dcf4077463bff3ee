package app.consumer

import app.error.ErrorMapper
import app.function.ActionConsumer
import app.presenter.GroupMembersPresenter
import com.telriro.teacher.base.bean.LoadStatus

/**
 * 请求出错的回调，按构造时的目标分 kind：页面显示错误状态并提示。
 */
class DispatchingConsumer private constructor(private val kind: Int, private val target: Any) : ActionConsumer {

    constructor(presenter: GroupMembersPresenter) : this(0, presenter)

    override fun accept(value: Any) {
        val error = value as Throwable
        when (kind) {
            0 -> (target as GroupMembersPresenter).view?.apply {
                setLoadStatus(LoadStatus.LAYOUT)
                showMessage(ErrorMapper.map(error), ErrorMapper.code, LoadStatus.LAYOUT)
            }
        }
    }
}
