package app.consumer

import app.error.ErrorMapper
import app.function.ActionConsumer
import app.loader.ClassPresenter
import app.loader.ExtraPresenter
import app.loader.ItemPresenter
import app.loader.LoadPresenter
import com.telriro.teacher.base.bean.LoadStatus

/**
 * Error side of a request for several presenters. Each public constructor fixes the kind, and the
 * kind pairs with the presenter type its branch casts to; a new target needs a constructor, an
 * unused kind and a branch.
 */
class DispatchingConsumer private constructor(private val kind: Int, private val target: Any) : ActionConsumer {

    /** Transfer request failed. */
    constructor(presenter: ExtraPresenter) : this(0, presenter)

    /** Transfer status update failed. */
    constructor(presenter: LoadPresenter) : this(1, presenter)

    /** Class group creation or class disbanding failed. */
    constructor(presenter: ItemPresenter) : this(2, presenter)

    /** Student drop-out failed. */
    constructor(presenter: ClassPresenter) : this(3, presenter)

    /** Each kind ends the operation dialog and shows the error. */
    override fun accept(value: Any?) {
        val error = value as Throwable
        val view = when (kind) {
            0 -> (target as ExtraPresenter).view
            1 -> (target as LoadPresenter).view
            2 -> (target as ItemPresenter).view
            else -> (target as ClassPresenter).view
        }
        view?.apply {
            setLoadStatus(LoadStatus.OPERATE)
            showMessage(ErrorMapper.map(error), ErrorMapper.DEFAULT_CODE, LoadStatus.OPERATE)
        }
    }
}
