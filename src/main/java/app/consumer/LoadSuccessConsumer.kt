package app.consumer

import app.exam.ExamPresenter
import app.function.ActionConsumer
import app.presenter.GroupMembersPresenter
import com.telriro.teacher.base.bean.LoadStatus
import mvp.GroupManagerViewModel
import request.RequestParams

/**
 * 请求成功的回调，按构造时的目标分发：先结束加载状态，再把结果交给目标的界面。
 * 每个公开构造函数对应一个 kind，accept 按 kind 还原目标的类型。
 */
class LoadSuccessConsumer private constructor(private val kind: Int, private val target: Any) : ActionConsumer {

    /** 提现明细（WithdrawalDetailActivity） */
    constructor(presenter: LoadPresenter) : this(0, presenter)

    /** 推广优惠码（PromoCodeActivity） */
    constructor(presenter: ExamPresenter) : this(1, presenter)

    /** 群管理员设置 */
    constructor(presenter: GroupManagerViewModel) : this(2, presenter)

    /** 群成员列表 */
    constructor(presenter: GroupMembersPresenter) : this(3, presenter)

    /** 语法条目列表（RequestPresenter.requestData）：结果交给界面的 onFailed */
    constructor(presenter: app.request.load.RequestPresenter) : this(20, presenter)

    override fun accept(t: Any?) {
        val data = t as RequestParams
        when (kind) {
            0 -> (target as LoadPresenter).view?.apply {
                setLoadStatus(LoadStatus.LAYOUT)
                onDetailsLoaded(data)
            }
            1 -> (target as ExamPresenter).view?.apply {
                setLoadStatus(LoadStatus.LAYOUT)
                onPromoCodeResult(data)
            }
            2 -> (target as GroupManagerViewModel).view?.apply {
                setLoadStatus(LoadStatus.LAYOUT)
                onMessageStarted(data)
            }
            3 -> (target as GroupMembersPresenter).view?.apply {
                setLoadStatus(LoadStatus.LAYOUT)
                onMessagePinned(data)
            }
            20 -> (target as app.request.load.RequestPresenter).view?.apply {
                setLoadStatus(LoadStatus.LAYOUT)
                onFailed(data)
            }
        }
    }
}
