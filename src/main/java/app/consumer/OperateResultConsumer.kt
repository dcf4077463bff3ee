package app.consumer

import app.function.ActionConsumer
import app.loader.ClassPresenter
import app.loader.ItemPresenter
import com.telriro.teacher.base.bean.LoadStatus
import request.RequestParams

/**
 * Result of a confirmed operation (a dialog's positive button) for several presenters. Each
 * public constructor fixes the kind and the presenter type its branch casts to.
 */
class OperateResultConsumer private constructor(private val kind: Int, private val target: Any) : ActionConsumer {

    /** Class disbanded: onClose. */
    constructor(presenter: ItemPresenter) : this(0, presenter)

    /** Student dropped out: onUpdateState. */
    constructor(presenter: ClassPresenter) : this(1, presenter)

    /** The operation dialog ends before the view gets the result. */
    override fun accept(value: Any?) {
        val params = value as RequestParams
        when (kind) {
            0 -> (target as ItemPresenter).view?.apply {
                setLoadStatus(LoadStatus.OPERATE)
                onClose(params)
            }
            1 -> (target as ClassPresenter).view?.apply {
                setLoadStatus(LoadStatus.OPERATE)
                onUpdateState(params)
            }
        }
    }
}
