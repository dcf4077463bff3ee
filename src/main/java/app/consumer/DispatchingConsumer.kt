package app.consumer

import app.error.ErrorMapper
import app.function.ActionConsumer
import app.request.load.RequestPresenter
import app.util2.reLogin
import com.blankj.utilcode.util.ToastUtils
import com.telriro.teacher.base.bean.LoadStatus
import com.telriro.teacher.base.event.RecordResultEvent
import com.telriro.teacher.ui.vocabulary.activity.VocabularyVoiceRecordDetailActivity
import request.RequestParams

/**
 * Request outcome for several targets. The kind value picks the branch in accept, and only the
 * public constructors set it, so each kind always pairs with the target type (and the value type)
 * its branch casts to. A new target needs its own constructor, an unused kind and a matching
 * branch.
 */
class DispatchingConsumer private constructor(private val kind: Int, private val target: Any) : ActionConsumer {

    /** Errors of RequestPresenter.requestData: the status view shows the error. */
    constructor(p: RequestPresenter) : this(0, p)

    /** Result of saving a word's recording (word/saveWordVoice). */
    constructor(activity: VocabularyVoiceRecordDetailActivity) : this(1, activity)

    override fun accept(value: Any?) {
        when (kind) {
            0 -> {
                val e = value as Throwable
                (target as RequestPresenter).view?.apply {
                    setLoadStatus(LoadStatus.LAYOUT)
                    showMessage(ErrorMapper.map(e), ErrorMapper.code, LoadStatus.LAYOUT)
                }
            }
            else -> {
                val data = value as RequestParams
                val activity = target as VocabularyVoiceRecordDetailActivity
                activity.setLoadStatus()
                // "0000": the word is recorded, so the list drops its row and this screen closes.
                when (data.code) {
                    "0000" -> {
                        ToastUtils.showShort("录音保存成功!")
                        RecordResultEvent(activity.wordId, activity.position).sendEvent()
                        activity.finish()
                    }
                    "0003" -> activity.reLogin()
                    else -> ToastUtils.showShort(data.message)
                }
            }
        }
    }
}
