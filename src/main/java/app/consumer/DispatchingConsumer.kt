package app.consumer

import app.error.ErrorMapper
import app.function.ActionConsumer
import app.loader.CoursePresenter
import app.loader.DataPresenter2
import app.loader.ReviewPresenter
import com.telriro.teacher.base.bean.LoadStatus
import request.RequestParams

/**
 * 按 kind 分发的回调：多数把请求错误告诉 presenter 的页面，课堂相册的备注结果交给页面的 onUpdate
 */
class DispatchingConsumer private constructor(private val kind: Int, private val target: Any) : ActionConsumer {

    /**
     * Each constructor fixes kind to its own target type, and the primary constructor is private,
     * so the casts in accept always match the stored target.
     */
    constructor(target: ReviewPresenter) : this(0, target)

    constructor(target: CoursePresenter) : this(1, target)

    constructor(target: DataPresenter2) : this(2, target)

    override fun accept(t: Any?) {
        when (kind) {
            // 上课记录详情：请求出错
            0 -> {
                val presenter = target as ReviewPresenter
                val error = t as Throwable
                presenter.view?.apply {
                    setLoadStatus()
                    showMessage(ErrorMapper.map(error), ErrorMapper.code)
                }
            }
            // 班级相册：相片备注的结果
            1 -> {
                val presenter = target as CoursePresenter
                val data = t as RequestParams
                presenter.view?.apply {
                    setLoadStatus(LoadStatus.OPERATE)
                    onUpdate(data)
                }
            }
            // 班级文件：请求出错
            else -> {
                val presenter = target as DataPresenter2
                val error = t as Throwable
                presenter.view?.apply {
                    setLoadStatus()
                    showMessage(ErrorMapper.map(error), ErrorMapper.code)
                }
            }
        }
    }
}
