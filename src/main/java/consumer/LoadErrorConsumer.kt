package consumer

import app.error.ErrorMapper
import app.function.ActionConsumer
import app.loader.SubmitPresenter
import com.telriro.teacher.base.bean.LoadStatus

/**
 * Error side of a request for several presenters. The constructor taken fixes the kind; each kind
 * ends its view's loading state and shows the error.
 */
class LoadErrorConsumer private constructor(private val kind: Int, private val target: Any) : ActionConsumer {

    /** Class types of the create-class screen (loaded with the operation dialog). */
    constructor(presenter: SubmitPresenter) : this(0, presenter)

    override fun accept(value: Any?) {
        val error = value as Throwable
        when (kind) {
            0 -> (target as SubmitPresenter).view?.apply {
                setLoadStatus(LoadStatus.OPERATE)
                showMessage(ErrorMapper.map(error), ErrorMapper.DEFAULT_CODE, LoadStatus.OPERATE)
            }
        }
    }
}
