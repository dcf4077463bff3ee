package consumer

import app.error.ErrorMapper
import app.function.ActionConsumer
import com.telriro.teacher.base.bean.LoadStatus
import mvp.GroupManagerViewModel

/**
 * 列表请求出错的回调，按构造时的目标分 kind：页面显示错误状态并提示。
 */
class LoadErrorConsumer private constructor(private val kind: Int, private val target: Any) : ActionConsumer {

    constructor(presenter: GroupManagerViewModel) : this(0, presenter)

    override fun accept(value: Any) {
        val error = value as Throwable
        when (kind) {
            0 -> (target as GroupManagerViewModel).view?.apply {
                setLoadStatus(LoadStatus.LAYOUT)
                showMessage(ErrorMapper.map(error), ErrorMapper.code, LoadStatus.LAYOUT)
            }
        }
    }
}
