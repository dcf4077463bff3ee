package consumer

import app.error.ErrorMapper
import app.function.ActionConsumer
import app.quiz.bank.QuestionPresenter
import com.telriro.teacher.base.bean.LoadStatus

/**
 * Error side of a load. One consumer class serves many presenters: each public constructor fixes
 * [kind] for its presenter type, and accept casts [target] back by that kind.
 */
class LoadErrorConsumer private constructor(private val kind: Int, private val target: Any) : ActionConsumer {

    /** 题库 (PaperLexiconDetailActivity): the question banks of a level failed to load. */
    constructor(presenter: QuestionPresenter) : this(0, presenter)

    /**
     * value must be a Throwable; the message shows in the layout state.
     */
    override fun accept(value: Any?) {
        when (kind) {
            0 -> {
                val error = value as Throwable
                (target as QuestionPresenter).view?.apply {
                    setLoadStatus(LoadStatus.LAYOUT)
                    showMessage(ErrorMapper.map(error), ErrorMapper.code, LoadStatus.LAYOUT)
                }
            }
        }
    }
}
