package app.consumer

import app.function.ActionConsumer
import com.telriro.teacher.base.bean.LoadStatus
import presenter.ModuleDataPresenter
import request.RequestParams

/**
 * Success side of a request. One consumer class serves many presenters: each public constructor
 * fixes [kind] for its presenter type, and accept casts [target] back by that kind.
 */
class LoadSuccessConsumer private constructor(private val kind: Int, private val target: Any) : ActionConsumer {

    /** 课本目录 (PaperBookDetailActivity): a textbook's units and courses. */
    constructor(presenter: ModuleDataPresenter) : this(0, presenter)

    /**
     * value must be the RequestParams of the response.
     */
    override fun accept(value: Any?) {
        when (kind) {
            0 -> {
                val params = value as RequestParams
                (target as ModuleDataPresenter).view?.apply {
                    setLoadStatus(LoadStatus.LAYOUT)
                    showCategories(params)
                }
            }
        }
    }
}
