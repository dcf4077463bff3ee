/*
 * Routes one accept call to the view of whichever presenter or activity built it. Each constructor
 * fixes an integer kind and stores the target as Any; accept casts the target back by kind. Kinds
 * 21 and 8 take a RequestParams result and return early. Every other kind casts the value to
 * Throwable, ends the load status and shows ErrorMapper's message. The whole-page loads 0, 1, 2
 * and 20 use LAYOUT; kinds 3 to 7, 9 and 10 use OPERATE.
 */
package app.consumer

import app.error.ErrorMapper
import app.exam.ExamPresenter
import app.function.ActionConsumer
import app.presenter.GroupMembersPresenter
import presenter.ModuleDataPresenter
import app.loader.ClassPresenter
import app.loader.CoursePresenter
import app.loader.DataPresenter2
import app.loader.ReviewPresenter
import request.RequestParams
import app.loader.ExtraPresenter
import app.loader.ItemPresenter
import app.loader.LoadPresenter
import com.telriro.teacher.base.bean.LoadStatus
import app.util2.reLogin
import com.blankj.utilcode.util.ToastUtils
import com.telriro.teacher.base.event.RecordResultEvent
import com.telriro.teacher.ui.vocabulary.activity.VocabularyVoiceRecordDetailActivity

/**
 * 请求失败的回调，按构造时的目标分发：结束加载状态并显示错误信息。
 * 每个公开构造函数对应一个 kind，accept 按 kind 还原目标的类型。
 */
class DispatchingConsumer private constructor(private val kind: Int, private val target: Any) : ActionConsumer {

    /** 推广优惠码（PromoCodeActivity）的整页加载 */
    constructor(presenter: ExamPresenter) : this(0, presenter)

    /** 群成员列表 */
    constructor(presenter: GroupMembersPresenter) : this(1, presenter)

    /** 课本目录（PaperBookDetailActivity）的整页加载 */
    constructor(presenter: ModuleDataPresenter) : this(2, presenter)

    /** 学员转班申请提交失败 */
    constructor(presenter: ExtraPresenter) : this(3, presenter)

    /** 转班申请的审核（同意、驳回）失败 */
    constructor(presenter: LoadPresenter) : this(4, presenter)

    /** 创建班级群或解散班级失败 */
    constructor(presenter: ItemPresenter) : this(5, presenter)

    /** 学员退学失败 */
    constructor(presenter: ClassPresenter) : this(6, presenter)

    /** 上课记录详情（ClassCourseRecordDetailActivity）加载失败 */
    constructor(presenter: ReviewPresenter) : this(7, presenter)

    /** 班级相册的相片备注：这里收到的是结果，交给页面的 onUpdate（错误由 LoadSuccessConsumer 报告） */
    constructor(presenter: CoursePresenter) : this(8, presenter)

    /** 班级文件的删除、备注修改失败 */
    constructor(presenter: DataPresenter2) : this(9, presenter)


    /** 语法条目列表（RequestPresenter.requestData）的整页加载 */
    constructor(presenter: app.request.load.RequestPresenter) : this(20, presenter)

    /** 添加补录记录（app.loader.RequestPresenter.submit）失败 */
    constructor(presenter: app.loader.RequestPresenter) : this(10, presenter)

    /** 保存单词录音（word/saveWordVoice）：这里收到的是保存的结果，不是错误 */
    constructor(activity: VocabularyVoiceRecordDetailActivity) : this(21, activity)

    override fun accept(t: Any?) {
        // This check comes before the Throwable cast below because this kind receives the save
        // result, not an error.
        if (kind == 21) {
            onWordVoiceSaved(target as VocabularyVoiceRecordDetailActivity, t as RequestParams)
            return
        }
        // This is also ahead of the cast. The photo note result goes to onUpdate after OPERATE
        // loading ends.
        if (kind == 8) {
            (target as CoursePresenter).view?.apply {
                setLoadStatus(LoadStatus.OPERATE)
                onUpdate(t as RequestParams)
            }
            return
        }
        // Every kind past this point must receive a Throwable, or this cast throws.
        val error = t as Throwable
        when (kind) {
            20 -> (target as app.request.load.RequestPresenter).view?.apply {
                setLoadStatus(LoadStatus.LAYOUT)
                showMessage(ErrorMapper.map(error), ErrorMapper.code, LoadStatus.LAYOUT)
            }
            0 -> (target as ExamPresenter).view?.apply {
                setLoadStatus(LoadStatus.LAYOUT)
                showMessage(ErrorMapper.map(error), ErrorMapper.code, LoadStatus.LAYOUT)
            }
            1 -> (target as GroupMembersPresenter).view?.apply {
                setLoadStatus(LoadStatus.LAYOUT)
                showMessage(ErrorMapper.map(error), ErrorMapper.code, LoadStatus.LAYOUT)
            }
            2 -> (target as ModuleDataPresenter).view?.apply {
                setLoadStatus(LoadStatus.LAYOUT)
                showMessage(ErrorMapper.map(error), ErrorMapper.code, LoadStatus.LAYOUT)
            }
            // The operations of the class screens end the operation dialog.
            3, 4, 5, 6 -> {
                // The view is picked by kind. The else arm covers only kind 6, because kinds 3 to
                // 5 are matched first.
                val view = when (kind) {
                    3 -> (target as ExtraPresenter).view
                    4 -> (target as LoadPresenter).view
                    5 -> (target as ItemPresenter).view
                    else -> (target as ClassPresenter).view
                }
                // As for every kind, a null view skips both calls.
                view?.apply {
                    setLoadStatus(LoadStatus.OPERATE)
                    showMessage(ErrorMapper.map(error), ErrorMapper.code, LoadStatus.OPERATE)
                }
            }
            7 -> (target as ReviewPresenter).view?.apply {
                setLoadStatus(LoadStatus.OPERATE)
                showMessage(ErrorMapper.map(error), ErrorMapper.code, LoadStatus.OPERATE)
            }
            9 -> (target as DataPresenter2).view?.apply {
                setLoadStatus(LoadStatus.OPERATE)
                showMessage(ErrorMapper.map(error), ErrorMapper.code, LoadStatus.OPERATE)
            }
            10 -> (target as app.loader.RequestPresenter).view?.apply {
                setLoadStatus(LoadStatus.OPERATE)
                showMessage(ErrorMapper.map(error), ErrorMapper.code, LoadStatus.OPERATE)
            }
        }
    }

    /** "0000": the word is recorded, so the word list drops its row and the recording screen closes. */
    private fun onWordVoiceSaved(activity: VocabularyVoiceRecordDetailActivity, data: RequestParams) {
        // The load status ends before the code is checked, so it ends for success and failure
        // alike.
        activity.setLoadStatus()
        // Any code other than "0000" or "0003" shows data.message as a toast and keeps the screen
        // open. "0003" goes to reLogin.
        when (data.code) {
            "0000" -> {
                ToastUtils.showShort("录音保存成功!")
                // Carries the activity's wordId and position, and is sent before finish closes the
                // screen.
                RecordResultEvent(activity.wordId, activity.position).sendEvent()
                activity.finish()
            }
            "0003" -> activity.reLogin()
            else -> ToastUtils.showShort(data.message)
        }
    }
}
