package app.consumer

import app.function.ActionConsumer
import app.loader.ExtraPresenter
import app.loader.LoadPresenter
import app.loader.SubmitPresenter
import com.telriro.teacher.base.bean.LoadStatus
import request.RequestParams

/**
 * Success side of a request for several presenters. Each public constructor fixes the kind, and
 * the kind pairs with the presenter type its branch casts to; a new target needs a constructor,
 * an unused kind and a branch.
 */
class LoadSuccessConsumer private constructor(private val kind: Int, private val target: Any) : ActionConsumer {

    /** Class types of the create-class screen: onJoin. */
    constructor(presenter: SubmitPresenter) : this(0, presenter)

    /** Transfer request submitted: onCreate. */
    constructor(presenter: ExtraPresenter) : this(1, presenter)

    /** Last student number of the class a transfer (logId) goes to: onEnable. */
    constructor(presenter: LoadPresenter, logId: String) : this(2, presenter, logId)

    private var logId: String = ""

    private constructor(kind: Int, target: Any, logId: String) : this(kind, target) {
        this.logId = logId
    }

    /** The load status (operation dialog) ends before the view gets the result. */
    override fun accept(value: Any?) {
        val params = value as RequestParams
        when (kind) {
            0 -> (target as SubmitPresenter).view?.apply {
                setLoadStatus(LoadStatus.OPERATE)
                onJoin(params)
            }
            1 -> (target as ExtraPresenter).view?.apply {
                setLoadStatus(LoadStatus.OPERATE)
                onCreate(params)
            }
            2 -> (target as LoadPresenter).view?.apply {
                setLoadStatus(LoadStatus.OPERATE)
                onEnable(params, logId)
            }
        }
    }
}
