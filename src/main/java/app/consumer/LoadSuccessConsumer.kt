package app.consumer

import app.error.ErrorMapper
import app.function.ActionConsumer
import app.loader.CoursePresenter
import app.loader.PagePresenter
import app.loader.ReviewPresenter
import com.telriro.teacher.base.bean.LoadStatus
import request.RequestParams

/**
 * 按 kind 分发的回调：多数把返回的数据交给 presenter 的页面，课堂相册的备注请求出错时报告错误
 */
class LoadSuccessConsumer private constructor(private val kind: Int, private val target: Any) : ActionConsumer {

    /**
     * Each constructor fixes kind to its own target type, and the primary constructor is private,
     * so the casts in accept always match the stored target.
     */
    constructor(target: ReviewPresenter) : this(0, target)

    constructor(target: CoursePresenter) : this(1, target)

    constructor(target: PagePresenter) : this(2, target)

    override fun accept(t: Any?) {
        when (kind) {
            // 上课记录详情：交给页面的 onResume
            0 -> {
                val presenter = target as ReviewPresenter
                val data = t as RequestParams
                presenter.view?.apply {
                    setLoadStatus()
                    onResume(data)
                }
            }
            // 班级相册：相片备注请求出错
            1 -> {
                val presenter = target as CoursePresenter
                val error = t as Throwable
                presenter.view?.apply {
                    setLoadStatus()
                    showMessage(ErrorMapper.map(error), ErrorMapper.code)
                }
            }
            // 录入考试成绩：班级学员列表交给页面的 onError2
            else -> {
                val presenter = target as PagePresenter
                val data = t as RequestParams
                presenter.view?.apply {
                    setLoadStatus(LoadStatus.LAYOUT)
                    onError2(data)
                }
            }
        }
    }
}
