package app.consumer

import app.function.ActionConsumer
import app.request.load.RequestPresenter
import com.telriro.teacher.base.bean.LoadStatus
import request.RequestParams

/**
 * Success side of a request, for several targets. The kind value picks the branch in accept, and
 * only the public constructors set it, so each kind always pairs with the target type its branch
 * casts to. A new target needs its own constructor, an unused kind and a matching branch.
 */
class LoadSuccessConsumer private constructor(private val kind: Int, private val target: Any) : ActionConsumer {

    /** Results of RequestPresenter.requestData (the grammar list) go to the view's onFailed. */
    constructor(p: RequestPresenter) : this(0, p)

    override fun accept(value: Any?) {
        when (kind) {
            else -> {
                val data = value as RequestParams
                (target as RequestPresenter).view?.apply {
                    setLoadStatus(LoadStatus.LAYOUT)
                    onFailed(data)
                }
            }
        }
    }
}
