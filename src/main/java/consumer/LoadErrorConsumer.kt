package consumer

import app.error.ErrorMapper
import app.function.ActionConsumer
import app.loader.SubmitPresenter
import app.quiz.bank.QuestionPresenter
import com.telriro.teacher.base.bean.LoadStatus
import mvp.GroupManagerViewModel

/**
 * Error side of a load. One consumer class serves many presenters: each public constructor fixes
 * [kind] for its presenter type, and accept casts [target] back by that kind; the page shows its
 * error state and the message.
 */
class LoadErrorConsumer private constructor(private val kind: Int, private val target: Any) : ActionConsumer {

    /** 群管理员设置 */
    constructor(presenter: GroupManagerViewModel) : this(0, presenter)

    /** 题库 (PaperLexiconDetailActivity): the question banks of a level failed to load. */
    constructor(presenter: QuestionPresenter) : this(1, presenter)

    /** 创建班级的年段列表（随操作对话框加载） */
    constructor(presenter: SubmitPresenter) : this(2, presenter)

    override fun accept(value: Any?) {
        val error = value as Throwable
        when (kind) {
            0 -> (target as GroupManagerViewModel).view?.apply {
                setLoadStatus(LoadStatus.LAYOUT)
                showMessage(ErrorMapper.map(error), ErrorMapper.code, LoadStatus.LAYOUT)
            }
            1 -> (target as QuestionPresenter).view?.apply {
                setLoadStatus(LoadStatus.LAYOUT)
                showMessage(ErrorMapper.map(error), ErrorMapper.code, LoadStatus.LAYOUT)
            }
            2 -> (target as SubmitPresenter).view?.apply {
                setLoadStatus(LoadStatus.OPERATE)
                showMessage(ErrorMapper.map(error), ErrorMapper.code, LoadStatus.OPERATE)
            }
        }
    }
}
