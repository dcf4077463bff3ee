/*
 * Routes one callback to one of many presenters, popups or an activity, with the branch fixed by
 * the constructor that built it. Each public constructor stores a kind number with the target, and
 * accept casts the target back according to that number. Most kinds treat the value as a
 * Throwable, map it through ErrorMapper and show the message on the target's view; kinds 18 and 21
 * read a RequestParams result, kind 20 ignores the value, and kind 22 only shows an error on the
 * popup's status view.
 */
package app.consumer

import android.text.TextUtils
import android.widget.FrameLayout
import android.widget.TextView
import app.content.ChangeLordViewModel
import app.content.ContentEditPresenter
import app.content.ContentPresenter
import app.content.LogEditPresenter
import app.content.WordPlayPresenter
import app.error.ErrorMapper
import app.exam.ExamInfoPresenter
import app.filter.VocabularyStatusPopup
import app.function.ActionConsumer
import app.holder2.LazyHolder
import app.holder2.BasePresent
import app.zalbenix.ServiceHolderB
import app.load.TypeLoadPresenter
import app.loader.ClassPresenter
import app.loader.DataPresenter
import app.loader.ExamPresenter
import app.loader.RequestPresenter2
import app.loader.ReviewPresenter
import app.net.RequestParams
import app.lesson.LessonPopup
import app.util2.reLogin
import com.blankj.utilcode.util.ToastUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.bean.LoadStatus
import com.telriro.teacher.ui.vocabulary.activity.VocabularyVoiceRecordDetailActivity
import com.telriro.teacher.view.customView.RTextView
import presenter.ConfigPresenter
import presenter.DataRequestPresenter
import presenter.ListPresenter

/**
 * 按 kind 分发的回调：多数处理请求错误，部分处理返回的数据
 */
class SwitchConsumer private constructor(private val kind: Int, private val target: Any) : ActionConsumer {

    /**
     * The primary constructor is private, so these overloads are the only way to build an
     * instance. The static type of the argument picks the overload and with it the kind: passing a
     * ClassPresenter stores 5, and accept later runs branch 5. Kind 23 accepts any BasePresent
     * whatever its type arguments.
     */
    constructor(target: LoadPresenter) : this(0, target)

    constructor(target: LoadPresenter2) : this(1, target)

    constructor(target: RequestPresenter) : this(2, target)

    constructor(target: RequestPresenter2) : this(3, target)

    constructor(target: ReviewPresenter) : this(4, target)

    constructor(target: ClassPresenter) : this(5, target)

    constructor(target: ExamPresenter) : this(6, target)

    constructor(target: DataPresenter) : this(7, target)

    constructor(target: TypeLoadPresenter) : this(8, target)

    constructor(target: ServiceHolderB) : this(9, target)

    constructor(target: DataRequestPresenter) : this(10, target)

    constructor(target: ListPresenter) : this(11, target)

    constructor(target: ConfigPresenter) : this(12, target)

    constructor(target: LazyHolder) : this(13, target)

    constructor(target: ExamInfoPresenter) : this(14, target)

    constructor(target: ChangeLordViewModel) : this(15, target)

    constructor(target: ContentPresenter) : this(16, target)

    constructor(target: WordPlayPresenter) : this(17, target)

    constructor(target: ContentEditPresenter) : this(18, target)

    constructor(target: LogEditPresenter) : this(19, target)

    constructor(target: LessonPopup) : this(20, target)

    constructor(target: VocabularyVoiceRecordDetailActivity) : this(21, target)

    /**
     * Kind 22 has no case of its own in accept and is handled by the else branch.
     */
    constructor(target: VocabularyStatusPopup) : this(22, target)

    /** 课程视频列表：请求失败 */
    constructor(target: BasePresent<*, *>) : this(23, target)

    /**
     * Casts are non-null, so if t is null or of the wrong type for the kind, a ClassCastException
     * escapes accept. The order of the cases does not matter, because each kind number is
     * distinct.
     */
    override fun accept(t: Any?) {
        when (kind) {
            0 -> {
                val loadPresenter = target as LoadPresenter
                // As in ErrorConsumer, map(error) is evaluated before ErrorMapper.code is read.
                val error = t as Throwable
                // The safe call drops the error without showing it when the presenter has no view
                // attached.
                loadPresenter.view?.apply {
                    // Here and in the other no-argument kinds (1, 3, 4, 7, 9, 11, 12, 14, 16, 17),
                    // showMessage is also called without a status.
                    setLoadStatus()
                    showMessage(ErrorMapper.map(error), ErrorMapper.code)
                }
            }
            1 -> {
                val loadPresenter = target as LoadPresenter2
                val error = t as Throwable
                loadPresenter.view?.apply {
                    setLoadStatus()
                    showMessage(ErrorMapper.map(error), ErrorMapper.code)
                }
            }
            2 -> {
                val requestPresenter = target as RequestPresenter
                val error = t as Throwable
                requestPresenter.view?.apply {
                    // Kind 2 is the only one that sets OPERATE, yet its message is shown without a
                    // status argument.
                    setLoadStatus(LoadStatus.OPERATE)
                    showMessage(ErrorMapper.map(error), ErrorMapper.code)
                }
            }
            3 -> {
                val requestPresenter = target as RequestPresenter2
                val error = t as Throwable
                requestPresenter.view?.apply {
                    setLoadStatus()
                    showMessage(ErrorMapper.map(error), ErrorMapper.code)
                }
            }
            4 -> {
                val reviewPresenter = target as ReviewPresenter
                val error = t as Throwable
                reviewPresenter.view?.apply {
                    setLoadStatus()
                    showMessage(ErrorMapper.map(error), ErrorMapper.code)
                }
            }
            5 -> {
                val classPresenter = target as ClassPresenter
                val error = t as Throwable
                classPresenter.view?.apply {
                    setLoadStatus(LoadStatus.LAYOUT)
                    // The LAYOUT kinds (5, 6, 8, 10, 13, 15, 19, 23) pass the same status to both
                    // calls, as ErrorConsumer does for kind 0.
                    showMessage(ErrorMapper.map(error), ErrorMapper.code, LoadStatus.LAYOUT)
                }
            }
            6 -> {
                val examPresenter = target as ExamPresenter
                val error = t as Throwable
                examPresenter.view?.apply {
                    setLoadStatus(LoadStatus.LAYOUT)
                    showMessage(ErrorMapper.map(error), ErrorMapper.code, LoadStatus.LAYOUT)
                }
            }
            7 -> {
                val dataPresenter = target as DataPresenter
                val error = t as Throwable
                dataPresenter.view?.apply {
                    setLoadStatus()
                    showMessage(ErrorMapper.map(error), ErrorMapper.code)
                }
            }
            8 -> {
                val typeLoadPresenter = target as TypeLoadPresenter
                val error = t as Throwable
                typeLoadPresenter.view?.apply {
                    setLoadStatus(LoadStatus.LAYOUT)
                    showMessage(ErrorMapper.map(error), ErrorMapper.code, LoadStatus.LAYOUT)
                }
            }
            9 -> {
                val serviceHolder = target as ServiceHolderB
                val error = t as Throwable
                serviceHolder.view?.apply {
                    setLoadStatus()
                    showMessage(ErrorMapper.map(error), ErrorMapper.code)
                }
            }
            10 -> {
                val requestPresenter = target as DataRequestPresenter
                val error = t as Throwable
                requestPresenter.view?.apply {
                    setLoadStatus(LoadStatus.LAYOUT)
                    showMessage(ErrorMapper.map(error), ErrorMapper.code, LoadStatus.LAYOUT)
                }
            }
            11 -> {
                val requestPresenter = target as ListPresenter
                val error = t as Throwable
                requestPresenter.view?.apply {
                    setLoadStatus()
                    showMessage(ErrorMapper.map(error), ErrorMapper.code)
                }
            }
            12 -> {
                val requestPresenter = target as ConfigPresenter
                val error = t as Throwable
                requestPresenter.view?.apply {
                    setLoadStatus()
                    showMessage(ErrorMapper.map(error), ErrorMapper.code)
                }
            }
            13 -> {
                val lazyHolder = target as LazyHolder
                val error = t as Throwable
                lazyHolder.view?.apply {
                    setLoadStatus(LoadStatus.LAYOUT)
                    showMessage(ErrorMapper.map(error), ErrorMapper.code, LoadStatus.LAYOUT)
                }
            }
            14 -> {
                val presenter = target as ExamInfoPresenter
                val error = t as Throwable
                presenter.view?.apply {
                    setLoadStatus()
                    showMessage(ErrorMapper.map(error), ErrorMapper.code)
                }
            }
            15 -> {
                val presenter = target as ChangeLordViewModel
                val error = t as Throwable
                presenter.view?.apply {
                    setLoadStatus(LoadStatus.LAYOUT)
                    showMessage(ErrorMapper.map(error), ErrorMapper.code, LoadStatus.LAYOUT)
                }
            }
            16 -> {
                val presenter = target as ContentPresenter
                val error = t as Throwable
                presenter.view?.apply {
                    setLoadStatus()
                    showMessage(ErrorMapper.map(error), ErrorMapper.code)
                }
            }
            17 -> {
                val presenter = target as WordPlayPresenter
                val error = t as Throwable
                presenter.view?.apply {
                    setLoadStatus()
                    showMessage(ErrorMapper.map(error), ErrorMapper.code)
                }
            }
            18 -> {
                val presenter = target as ContentEditPresenter
                // Kind 18 expects a RequestParams rather than a Throwable and hands it to
                // onMessageCanceled after setting LAYOUT.
                val params = t as RequestParams
                presenter.view?.apply {
                    setLoadStatus(LoadStatus.LAYOUT)
                    onMessageCanceled(params)
                }
            }
            19 -> {
                val presenter = target as LogEditPresenter
                val error = t as Throwable
                presenter.view?.apply {
                    setLoadStatus(LoadStatus.LAYOUT)
                    showMessage(ErrorMapper.map(error), ErrorMapper.code, LoadStatus.LAYOUT)
                }
            }
            23 -> {
                // The star projections let any BasePresent be cast here, regardless of its type
                // arguments.
                val presenter = target as BasePresent<*, *>
                val error = t as Throwable
                presenter.view?.apply {
                    setLoadStatus(LoadStatus.LAYOUT)
                    showMessage(ErrorMapper.map(error), ErrorMapper.code, LoadStatus.LAYOUT)
                }
            }
            20 -> {
                val popup = target as LessonPopup
                // This branch never reads the callback value, so any t, null included, shows the
                // saved-to-album toast and dismisses the popup.
                popup.run {
                    ToastUtils.showShort("已保存到相册!")
                    dismiss()
                }
            }
            21 -> {
                // Unlike the other branches, this one finds views by id directly on the activity,
                // so each id used below has to exist in that activity's layout.
                val activity = target as VocabularyVoiceRecordDetailActivity
                val params = t as RequestParams
                activity.run {
                    // Called before the result code is checked, so the loading state is updated
                    // for success, re-login and failure alike.
                    showLoading(false, status = LoadStatus.LAYOUT)
                    // A code of "0000" fills the detail views, "0003" triggers reLogin, and any
                    // other code shows the server message as a short toast.
                    when (params.code) {
                        "0000" -> {
                            // The word is read once into wordName because it feeds both the name
                            // view and, depending on wordStatus, the title.
                            val wordName = params.getString("word", "")
                            // lexiconName comes from the activity, not from params.
                            findViewById<RTextView>(R.id.rtv_belong_level).text = "所属词库：$lexiconName"
                            findViewById<TextView>(R.id.tv_vocabulary_name).text = wordName
                            findViewById<TextView>(R.id.tv_paraphrase).text = params.getString("paraphrase", "")
                            findViewById<TextView>(R.id.tv_example).text = params.getString("example", "")
                            findViewById<TextView>(R.id.tv_right_answers).text = params.getString("rightAnswer", "")
                            findViewById<TextView>(R.id.tv_right_answers).text = params.getString("rightAnswer", "")
                            // remotePath is a field of the activity, so every successful result
                            // overwrites it, even when the returned path is empty.
                            remotePath = params.getString("voicePath", "")
                            // Only when wordStatus is not 1 and a path came back is the path made
                            // absolute, the voice frame marked selected and the duration text
                            // cleared.
                            if (wordStatus != 1 && !TextUtils.isEmpty(remotePath)) {
                                // 服务端返回的是相对路径，补全媒体域名
                                remotePath = "https://media.example$remotePath"
                                findViewById<FrameLayout>(R.id.fl_voice).isSelected = true
                                findViewById<TextView>(R.id.tv_voice_time).text = ""
                            }
                            // The title shows the word for any wordStatus other than 1, even when
                            // no voice path was returned.
                            if (wordStatus != 1) {
                                findViewById<TextView>(R.id.tv_title).text = wordName
                            }
                        }
                        "0003" -> reLogin()
                        else -> ToastUtils.showShort(params.message)
                    }
                }
            }
            else -> {
                val statusPopup = target as VocabularyStatusPopup
                statusPopup.run {
                    // Only kind 22 reaches this branch; the safe call skips it when the popup has
                    // no status view.
                    statusView?.showError()
                }
            }
        }
    }
}
