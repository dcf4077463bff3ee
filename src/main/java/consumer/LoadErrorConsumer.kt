package consumer

import app.error.ErrorMapper
import app.function.ActionConsumer
import app.loader.PagePresenter
import com.telriro.teacher.base.bean.LoadStatus

/**
 * 按 kind 分发的请求错误：把错误告诉 presenter 的页面。构造函数决定 kind，accept 按 kind 转换 target。
 */
class LoadErrorConsumer private constructor(private val kind: Int, private val target: Any) : ActionConsumer {

    /** 录入考试成绩：班级学员列表加载出错 */
    constructor(presenter: PagePresenter) : this(0, presenter)

    override fun accept(t: Any?) {
        val error = t as Throwable
        when (kind) {
            else -> (target as PagePresenter).view?.apply {
                setLoadStatus(LoadStatus.LAYOUT)
                showMessage(ErrorMapper.map(error), ErrorMapper.code, LoadStatus.LAYOUT)
            }
        }
    }
}
