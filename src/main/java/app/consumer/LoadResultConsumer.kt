/*
 * Routes one emitted result to the presenter or screen the consumer was built for, choosing the
 * handling by an integer kind fixed at construction. Each public constructor accepts one target
 * type and pairs it with its own kind, so overload resolution at compile time decides which kind a
 * target gets. On accept the value is cast to the type that kind expects, a RequestParams payload,
 * a list or a Throwable. Most branches then set a load status on the target's view and hand the
 * payload to one view callback. Throwable branches first turn the error into a message through
 * ErrorMapper.
 */
package app.consumer

import app.data.RequestParams
import app.error.ErrorMapper
import app.function.ActionConsumer
import app.group.ChangeLordViewModel
import app.group.ContentEditPresenter
import app.group.ContentPresenter
import app.group.GroupAddPresenter
import app.group.LogEditPresenter
import app.group.MessageLoadPresenter
import app.holder2.LazyHolder
import app.holder2.BasePresent
import m5.CourseView
import app.zalbenix.ServiceHolderA
import app.loader.CoursePresenter
import app.loader.DataPresenter2
import app.loader.DetailPresenter
import app.loader.ExtraPresenter
import app.loader.FeedbackPresenter
import app.loader.HistoryPresenter
import app.loader.ItemPresenter
import app.loader.PagePresenter
import app.loader.ReviewPresenter
import app.loader.ProfilePresenter
import app.loader.SettingsPresenter
import app.loader.StatusPresenter
import app.quiz.bank.QuestionPresenter
import app.request.load.LoadPresenter
import app.request.load.RequestPresenter
import com.telriro.teacher.base.bean.LoadStatus
import com.telriro.teacher.ui.vocabulary.activity.VocabularyVoiceRecordDetailActivity
import presenter.ConfigPresenter
import presenter.ListPresenter
import presenter.StatsPresenter

/**
 * The primary constructor is private, so kind can only take the values assigned by the secondary
 * constructors below; target is stored as Any and recast in accept according to kind, which is why
 * the two must stay paired.
 */
class LoadResultConsumer private constructor(private val kind: Int, private val target: Any) : ActionConsumer {

    /**
     * Kind numbers do not follow declaration order: ExtraPresenter takes 12 and the vocabulary
     * activity takes 27, so a new target needs an unused number and a matching branch in accept.
     */
    constructor(p: LoadPresenter2) : this(0, p)
    /**
     * Qualified to this package's RequestPresenter, a different type from the imported
     * RequestPresenter used for kind 20; an explicit import outranks same-package names, so the
     * unqualified one below resolves to the import.
     */
    constructor(p: app.consumer.RequestPresenter) : this(1, p)
    constructor(p: ItemPresenter) : this(2, p)
    constructor(p: ExtraPresenter) : this(12, p)
    constructor(p: PagePresenter) : this(3, p)
    constructor(p: DataPresenter2) : this(4, p)
    constructor(p: CoursePresenter) : this(5, p)
    constructor(p: ProfilePresenter) : this(6, p)
    constructor(p: DetailPresenter) : this(7, p)
    constructor(p: StatusPresenter) : this(8, p)
    constructor(p: HistoryPresenter) : this(9, p)
    constructor(p: SettingsPresenter) : this(10, p)
    constructor(p: FeedbackPresenter) : this(11, p)
    /**
     * Kind 27 has no branch of its own in accept and is handled by the else branch, which targets
     * this activity directly rather than a view.
     */
    constructor(p: VocabularyVoiceRecordDetailActivity) : this(27, p)
    constructor(p: ServiceHolderA) : this(13, p)
    constructor(p: QuestionPresenter) : this(14, p)
    constructor(p: StatsPresenter) : this(15, p)
    constructor(p: ListPresenter) : this(16, p)
    constructor(p: ConfigPresenter) : this(17, p)
    constructor(p: LazyHolder) : this(18, p)
    /**
     * This LoadPresenter is the imported one, distinct from LoadPresenter2 of kind 0.
     */
    constructor(p: LoadPresenter) : this(19, p)
    constructor(p: RequestPresenter) : this(20, p)
    constructor(p: GroupAddPresenter) : this(21, p)
    constructor(p: ChangeLordViewModel) : this(22, p)
    constructor(p: ContentPresenter) : this(23, p)
    constructor(p: MessageLoadPresenter) : this(24, p)
    constructor(p: ContentEditPresenter) : this(25, p)
    constructor(p: LogEditPresenter) : this(26, p)
    /** 课程列表：结果交给视图的 onCourseResponse */
    constructor(p: BasePresent<CourseView?, *>) : this(28, p)

    /**
     * The cast of value runs before the view null check, so a value of the wrong type throws
     * ClassCastException even when the view is gone, while a null view turns the branch into a
     * no-op after the cast.
     */
    override fun accept(value: Any) {
        when (kind) {
            // Every RequestParams branch has the same shape: cast, then on a non-null view set the
            // status and call one callback; branches differ only in the status passed (LAYOUT,
            // OPERATE or none) and the callback, so changing one kind leaves the others untouched.
            0 -> {
                @Suppress("UNCHECKED_CAST")
                val data1 = value as RequestParams
                (target as LoadPresenter2).view?.apply {
                    setLoadStatus(LoadStatus.LAYOUT)
                    showRecord(data1)
                }
            }
            // Kinds 1 and 8 are the only branches that report OPERATE rather than LAYOUT or the
            // argument-less status call.
            1 -> {
                @Suppress("UNCHECKED_CAST")
                val data2 = value as RequestParams
                (target as app.consumer.RequestPresenter).view?.apply {
                    setLoadStatus(LoadStatus.OPERATE)
                    showTeacher(data2)
                }
            }
            2 -> {
                @Suppress("UNCHECKED_CAST")
                val data3 = value as RequestParams
                (target as ItemPresenter).view?.apply {
                    setLoadStatus()
                    onLoad(data3)
                }
            }
            3 -> {
                @Suppress("UNCHECKED_CAST")
                val data4 = value as RequestParams
                (target as PagePresenter).view?.apply {
                    setLoadStatus(LoadStatus.LAYOUT)
                    onShow(data4)
                }
            }
            4 -> {
                @Suppress("UNCHECKED_CAST")
                val data5 = value as RequestParams
                (target as DataPresenter2).view?.apply {
                    setLoadStatus()
                    onBind(data5)
                }
            }
            5 -> {
                @Suppress("UNCHECKED_CAST")
                val data6 = value as RequestParams
                (target as CoursePresenter).view?.apply {
                    setLoadStatus()
                    onDismiss(data6)
                }
            }
            6 -> {
                @Suppress("UNCHECKED_CAST")
                val data7 = value as RequestParams
                (target as ProfilePresenter).view?.apply {
                    setLoadStatus(LoadStatus.LAYOUT)
                    onBack(data7)
                }
            }
            7 -> {
                @Suppress("UNCHECKED_CAST")
                val data8 = value as RequestParams
                (target as DetailPresenter).view?.apply {
                    setLoadStatus()
                    onEnter(data8)
                }
            }
            8 -> {
                @Suppress("UNCHECKED_CAST")
                val data9 = value as RequestParams
                (target as StatusPresenter).view?.apply {
                    setLoadStatus(LoadStatus.OPERATE)
                    onQuit(data9)
                }
            }
            9 -> {
                @Suppress("UNCHECKED_CAST")
                val data10 = value as RequestParams
                (target as HistoryPresenter).view?.apply {
                    setLoadStatus()
                    onFinish(data10)
                }
            }
            10 -> {
                @Suppress("UNCHECKED_CAST")
                val data11 = value as RequestParams
                (target as SettingsPresenter).view?.apply {
                    setLoadStatus()
                    onQueue(data11)
                }
            }
            11 -> {
                @Suppress("UNCHECKED_CAST")
                val data12 = value as RequestParams
                (target as FeedbackPresenter).view?.apply {
                    setLoadStatus()
                    onJump(data12)
                }
            }
            12 -> {
                @Suppress("UNCHECKED_CAST")
                val data13 = value as RequestParams
                (target as ExtraPresenter).view?.apply {
                    setLoadStatus(LoadStatus.LAYOUT)
                    onLink(data13)
                }
            }
            13 -> {
                @Suppress("UNCHECKED_CAST")
                val data14 = value as RequestParams
                (target as ServiceHolderA).view?.apply {
                    setLoadStatus()
                    showData(data14)
                }
            }
            // Kind 14 is the only list payload; because of erasure the cast to List<Nothing>
            // checks only that value is a List, so a wrong element type is not caught by this
            // cast.
            14 -> {
                @Suppress("UNCHECKED_CAST")
                val data15 = value as List<Nothing>
                (target as QuestionPresenter).view?.apply {
                    setLoadStatus(LoadStatus.LAYOUT)
                    showList(data15)
                }
            }
            15 -> {
                @Suppress("UNCHECKED_CAST")
                val data16 = value as RequestParams
                (target as StatsPresenter).view?.apply {
                    setLoadStatus(LoadStatus.LAYOUT)
                    showDetail(data16)
                }
            }
            16 -> {
                @Suppress("UNCHECKED_CAST")
                val data17 = value as RequestParams
                (target as ListPresenter).view?.apply {
                    setLoadStatus()
                    showEmpty(data17)
                }
            }
            17 -> {
                @Suppress("UNCHECKED_CAST")
                val data18 = value as RequestParams
                (target as ConfigPresenter).view?.apply {
                    setLoadStatus()
                    hideProgress(data18)
                }
            }
            18 -> {
                @Suppress("UNCHECKED_CAST")
                val data19 = value as RequestParams
                (target as LazyHolder).view?.apply {
                    setLoadStatus(LoadStatus.LAYOUT)
                    showCourse(data19)
                }
            }
            19 -> {
                @Suppress("UNCHECKED_CAST")
                val data20 = value as RequestParams
                (target as LoadPresenter).view?.apply {
                    setLoadStatus(LoadStatus.LAYOUT)
                    onRefresh(data20)
                }
            }
            20 -> {
                @Suppress("UNCHECKED_CAST")
                val data21 = value as RequestParams
                (target as RequestPresenter).view?.apply {
                    setLoadStatus(LoadStatus.LAYOUT)
                    onLoadMore(data21)
                }
            }
            21 -> {
                @Suppress("UNCHECKED_CAST")
                val data22 = value as RequestParams
                (target as GroupAddPresenter).view?.apply {
                    setLoadStatus(LoadStatus.LAYOUT)
                    onMessageAdded(data22)
                }
            }
            22 -> {
                @Suppress("UNCHECKED_CAST")
                val data23 = value as RequestParams
                (target as ChangeLordViewModel).view?.apply {
                    setLoadStatus()
                    onMessageRemoved(data23)
                }
            }
            23 -> {
                @Suppress("UNCHECKED_CAST")
                val data24 = value as RequestParams
                (target as ContentPresenter).view?.apply {
                    setLoadStatus()
                    onMessageTimeout(data24)
                }
            }
            24 -> {
                @Suppress("UNCHECKED_CAST")
                val data25 = value as RequestParams
                (target as MessageLoadPresenter).view?.apply {
                    setLoadStatus()
                    onMessageLoaded(data25)
                }
            }
            // Kinds 25 and 26 receive failures: the Throwable is mapped to a message with the
            // default code; kind 25 also passes LAYOUT to showMessage, while kind 26 calls
            // showMessage without a status.
            25 -> {
                @Suppress("UNCHECKED_CAST")
                val data26 = value as Throwable
                (target as ContentEditPresenter).view?.apply {
                    setLoadStatus(LoadStatus.LAYOUT)
                    showMessage(ErrorMapper.map(data26), ErrorMapper.DEFAULT_CODE, LoadStatus.LAYOUT)
                }
            }
            26 -> {
                @Suppress("UNCHECKED_CAST")
                val data27 = value as Throwable
                (target as LogEditPresenter).view?.apply {
                    setLoadStatus()
                    showMessage(ErrorMapper.map(data27), ErrorMapper.DEFAULT_CODE)
                }
            }
            // Kind 28 takes its target through BasePresent and casts the view to CourseView?; a
            // null view skips the callback, while a non-null view of another type throws
            // ClassCastException.
            28 -> {
                val data29 = value as RequestParams
                ((target as BasePresent<*, *>).view as CourseView?)?.apply {
                    setLoadStatus(LoadStatus.LAYOUT)
                    onCourseResponse(data29)
                }
            }
            else -> {
                // Reached only by kind 27, since no other constructor yields an unhandled kind;
                // unlike the other branches it calls showError on the activity itself, with no
                // null check or setLoadStatus call, passing false and LAYOUT.
                @Suppress("UNCHECKED_CAST")
                val data28 = value as Throwable
                (target as VocabularyVoiceRecordDetailActivity)
                    .showError(false, ErrorMapper.map(data28), LoadStatus.LAYOUT, ErrorMapper.DEFAULT_CODE)
            }
        }
    }
}
