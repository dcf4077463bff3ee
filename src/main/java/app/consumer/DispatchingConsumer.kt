package app.consumer

import app.error.ErrorMapper
import app.exam.ExamPresenter
import app.function.ActionConsumer
import app.presenter.GroupMembersPresenter
import app.util2.reLogin
import com.blankj.utilcode.util.ToastUtils
import com.telriro.teacher.base.bean.LoadStatus
import com.telriro.teacher.base.event.RecordResultEvent
import com.telriro.teacher.ui.vocabulary.activity.VocabularyVoiceRecordDetailActivity
import request.RequestParams

/**
 * 请求结果的回调，按构造时的目标分发：多数目标收到的是请求失败（结束加载状态并显示错误信息），
 * 单词录音页收到的是保存的结果。
 * 每个公开构造函数对应一个 kind，accept 按 kind 还原目标（和结果）的类型。
 */
class DispatchingConsumer private constructor(private val kind: Int, private val target: Any) : ActionConsumer {

    /** 推广优惠码（PromoCodeActivity）的整页加载 */
    constructor(presenter: ExamPresenter) : this(0, presenter)

    /** 群成员列表 */
    constructor(presenter: GroupMembersPresenter) : this(1, presenter)

    /** 语法条目列表（RequestPresenter.requestData）的整页加载 */
    constructor(presenter: app.request.load.RequestPresenter) : this(20, presenter)

    /** 保存单词录音（word/saveWordVoice）的结果 */
    constructor(activity: VocabularyVoiceRecordDetailActivity) : this(21, activity)

    override fun accept(t: Any?) {
        when (kind) {
            0 -> (target as ExamPresenter).view?.apply {
                setLoadStatus(LoadStatus.LAYOUT)
                showMessage(ErrorMapper.map(t as Throwable), ErrorMapper.code, LoadStatus.LAYOUT)
            }
            1 -> (target as GroupMembersPresenter).view?.apply {
                setLoadStatus(LoadStatus.LAYOUT)
                showMessage(ErrorMapper.map(t as Throwable), ErrorMapper.code, LoadStatus.LAYOUT)
            }
            20 -> (target as app.request.load.RequestPresenter).view?.apply {
                setLoadStatus(LoadStatus.LAYOUT)
                showMessage(ErrorMapper.map(t as Throwable), ErrorMapper.code, LoadStatus.LAYOUT)
            }
            21 -> {
                val data = t as RequestParams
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
