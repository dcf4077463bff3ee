package app.consumer

import app.error.ErrorMapper
import app.function.ActionConsumer
import com.telriro.teacher.base.bean.LoadStatus
import presenter.ModuleDataPresenter

/**
 * Error side of a request. One consumer class serves many presenters: each public constructor
 * fixes [kind] for its presenter type, and accept casts [target] back by that kind.
 */
class DispatchingConsumer private constructor(private val kind: Int, private val target: Any) : ActionConsumer {

    /** 课本目录 (PaperBookDetailActivity): the load of a textbook's units failed. */
    constructor(presenter: ModuleDataPresenter) : this(0, presenter)

    /**
     * value must be a Throwable; the message shows in the layout state.
     */
    override fun accept(value: Any?) {
        when (kind) {
            0 -> {
                val error = value as Throwable
                (target as ModuleDataPresenter).view?.apply {
                    setLoadStatus(LoadStatus.LAYOUT)
                    showMessage(ErrorMapper.map(error), ErrorMapper.code, LoadStatus.LAYOUT)
                }
            }
        }
    }
}
