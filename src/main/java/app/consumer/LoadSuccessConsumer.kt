package app.consumer

import app.function.ActionConsumer
import app.presenter.GroupMembersPresenter
import com.telriro.teacher.base.bean.LoadStatus
import mvp.GroupManagerViewModel
import request.RequestParams

/**
 * 列表请求成功的回调，按构造时的目标分 kind：结束页面加载状态后把结果交给目标的视图。
 */
class LoadSuccessConsumer private constructor(private val kind: Int, private val target: Any) : ActionConsumer {

    constructor(presenter: GroupManagerViewModel) : this(0, presenter)

    constructor(presenter: GroupMembersPresenter) : this(1, presenter)

    override fun accept(value: Any) {
        val data = value as RequestParams
        when (kind) {
            0 -> (target as GroupManagerViewModel).view?.apply {
                setLoadStatus(LoadStatus.LAYOUT)
                onMessageStarted(data)
            }
            1 -> (target as GroupMembersPresenter).view?.apply {
                setLoadStatus(LoadStatus.LAYOUT)
                onMessagePinned(data)
            }
        }
    }
}
