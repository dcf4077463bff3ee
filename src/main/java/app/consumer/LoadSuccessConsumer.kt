/*
 * Routes a successful result to the view of whichever presenter built it. Each constructor fixes
 * an integer kind and stores the target as Any; kind 7 also keeps a logId. accept casts the target
 * back by kind. Every kind except 9 casts the value to RequestParams, ends the load status, then
 * calls one view method. Kinds 0 to 4, 10 and 20 use LAYOUT; kinds 5 to 8 and 11 use OPERATE. Kind
 * 9 instead receives a Throwable and shows ErrorMapper's message with OPERATE.
 */
package app.consumer

import app.exam.ExamPresenter
import app.function.ActionConsumer
import app.loader.ExtraPresenter
import app.loader.SubmitPresenter
import app.loader.CoursePresenter
import app.loader.PagePresenter
import app.loader.ReviewPresenter
import app.error.ErrorMapper
import app.presenter.GroupMembersPresenter
import com.telriro.teacher.base.bean.LoadStatus
import mvp.GroupManagerViewModel
import presenter.ModuleDataPresenter
import request.RequestParams

/**
 * 请求成功的回调，按构造时的目标分发：先结束加载状态，再把结果交给目标的界面。
 * 每个公开构造函数对应一个 kind，accept 按 kind 还原目标的类型。
 */
class LoadSuccessConsumer private constructor(
    private val kind: Int,
    private val target: Any,
    private val logId: String = "",
) : ActionConsumer {

    /** 提现明细（WithdrawalDetailActivity） */
    constructor(presenter: LoadPresenter) : this(0, presenter)

    /** 推广优惠码（PromoCodeActivity） */
    constructor(presenter: ExamPresenter) : this(1, presenter)

    /** 群管理员设置 */
    constructor(presenter: GroupManagerViewModel) : this(2, presenter)

    /** 群成员列表 */
    constructor(presenter: GroupMembersPresenter) : this(3, presenter)

    /** 课本目录（PaperBookDetailActivity）：课本的单元与课程 */
    constructor(presenter: ModuleDataPresenter) : this(4, presenter)

    /** 创建班级的年段列表：onJoin */
    constructor(presenter: SubmitPresenter) : this(5, presenter)

    /** 学员转班申请已提交：onCreate */
    constructor(presenter: ExtraPresenter) : this(6, presenter)

    /** 同意转班申请 logId 前，转入班级最后的学号：onEnable */
    constructor(presenter: app.loader.LoadPresenter, logId: String) : this(7, presenter, logId)

    /** 上课记录详情：onResume */
    constructor(presenter: ReviewPresenter) : this(8, presenter)

    /** 班级相册的相片备注：这里收到的是错误（结果由 DispatchingConsumer 交给页面） */
    constructor(presenter: CoursePresenter) : this(9, presenter)

    /** 录入考试成绩时的班级学员列表：onError2 */
    constructor(presenter: PagePresenter) : this(10, presenter)

    /** 语法条目列表（RequestPresenter.requestData）：结果交给界面的 onFailed */
    constructor(presenter: app.request.load.RequestPresenter) : this(20, presenter)

    /** 补录记录已添加（app.loader.RequestPresenter.submit）：结果交给页面的 onFailure */
    constructor(presenter: app.loader.RequestPresenter) : this(11, presenter)

    override fun accept(t: Any?) {
        // This check comes before the RequestParams cast because this kind's value is a Throwable.
        if (kind == 9) {
            (target as CoursePresenter).view?.apply {
                setLoadStatus(LoadStatus.OPERATE)
                showMessage(ErrorMapper.map(t as Throwable), ErrorMapper.code, LoadStatus.OPERATE)
            }
            return
        }
        // From here every kind must receive a RequestParams, or the cast throws.
        val data = t as RequestParams
        // Kind 9 has already returned, so it has no branch here. A null view skips the chosen
        // branch's calls.
        when (kind) {
            // Kind 20 ends LAYOUT and passes the result, not an error, to onFailed.
            20 -> (target as app.request.load.RequestPresenter).view?.apply {
                setLoadStatus(LoadStatus.LAYOUT)
                onFailed(data)
            }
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
            4 -> (target as ModuleDataPresenter).view?.apply {
                setLoadStatus(LoadStatus.LAYOUT)
                showCategories(data)
            }
            // The class screens' operations end the operation dialog first.
            5 -> (target as SubmitPresenter).view?.apply {
                setLoadStatus(LoadStatus.OPERATE)
                onJoin(data)
            }
            6 -> (target as ExtraPresenter).view?.apply {
                setLoadStatus(LoadStatus.OPERATE)
                onCreate(data)
            }
            7 -> (target as app.loader.LoadPresenter).view?.apply {
                setLoadStatus(LoadStatus.OPERATE)
                // logId comes from the constructor, not from the result. For example,
                // LoadSuccessConsumer(presenter, "42") calls onEnable(data, "42").
                onEnable(data, logId)
            }
            8 -> (target as ReviewPresenter).view?.apply {
                setLoadStatus(LoadStatus.OPERATE)
                onResume(data)
            }
            11 -> (target as app.loader.RequestPresenter).view?.apply {
                setLoadStatus(LoadStatus.OPERATE)
                onFailure(data)
            }
            // Kind 10 ends LAYOUT, unlike the OPERATE kinds listed just before it.
            10 -> (target as PagePresenter).view?.apply {
                setLoadStatus(LoadStatus.LAYOUT)
                onError2(data)
            }
        }
    }
}
