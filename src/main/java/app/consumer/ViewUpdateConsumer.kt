/*
 * Routes results delivered through the ActionConsumer interface back to the presenter's view,
 * screen or popup that the consumer was built for. Each secondary constructor stores its argument
 * in target and records a fixed kind number. accept later switches on that number to cast target
 * back to its concrete type, cast the delivered item to the payload that branch expects, and hand
 * it on. Most branches read the presenter's view, cast it to a view interface and, only when that
 * view is non-null, call setLoadStatus followed by a result handler. Three branches instead work
 * on an activity or popup directly, filling RecyclerView adapters or showing a toast. If the
 * constructor used does not match the item delivered, accept throws a ClassCastException.
 */
package app.consumer

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.listener.CartCallback
import app.base.listener.DetailCallback
import app.base.listener.LoginCallback
import app.base.listener.NoticeCallback
import app.base.listener.StatsCallback
import app.classmanager.callback.ActivityClickListener
import app.error.ErrorMapper
import contract.ExamView
import app.filter.VocabularyStatusPopup
import app.holder2.LazyHolder
import app.holder2.BasePresent
import m5.CourseView
import app.holder2.view.QuestionDetailView
import app.load.TypeLoadPresenter
import contract.PagedDataView as TypeLoadView
import app.loader.ClassPresenter
import app.loader.DataPresenter
import app.loader.ExamPresenter
import app.loader.LoginPresenter
import app.loader.ReviewPresenter
import app.message.ChangeLordViewModel
import app.message.ContentPresenter
import app.message.GroupManagerViewModel
import app.message.LogEditPresenter
import app.message.WordPlayPresenter
import app.message.view.ApproveView
import app.message.view.CompletionView
import app.message.view.PreviewListView
import app.message.view.PreviewView
import app.message.view.QuestionDeleteView
import app.net.RequestParams
import presenter.ConfigPresenter
import app.question.LazyServiceD
import presenter.ListPresenter
import app.question.view.FaceToFaceView
import app.quiz.bank.QuestionListView
import app.quiz.bank.QuestionSummaryView as QuestionProgressView
import app.rx.ActionConsumer
import contract.ActivationVipRecordView
import contract.AddTeacherView
import app.ui.listener.ViewEventDispatcher
import app.util2.dpToPx
import app.util2.getDimenPixelSize
import app.util2.getMapList
import app.util2.reLogin
import app.util2.showShortToast
import app.consumer.LoadPresenter
import app.vip.view.ActivationVipView
import com.blankj.utilcode.util.ToastUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.bean.LoadStatus
import com.telriro.teacher.ui.orzCourse.activity.CourseVideoListActivity
import com.telriro.teacher.ui.orzCourse.adapter.CourseVideoListAdapter
import com.telriro.teacher.ui.vocabulary.activity.VocabularyVoiceRecordDetailActivity
import com.telriro.teacher.view.GridItemDecoration
import com.telriro.teacher.view.LinearItemDecoration
import com.telriro.teacher.view.popupWind.StatusRcvAdapter
import com.telriro.teacher.view.popupWind.VocabularyLevelRcvAdapter

/**
 * Forwards a result to the view of the presenter or screen given at construction;
 * [kind] selects which handling applies.
 */
class ViewUpdateConsumer : ActionConsumer {
    /**
     * Set once by whichever constructor ran, to a value from 0 to 23, and read only by accept as
     * its selector, so a constructor and its branch in accept must be changed together.
     */
    val kind: Int
    /**
     * Holds the constructor argument typed as Any; its concrete type is recovered only in accept
     * by the cast that matches kind, so a target stored under the wrong kind fails there and not
     * here.
     */
    val target: Any

    /**
     * Every secondary constructor pairs one parameter type with one kind; Kotlin overload
     * resolution on the argument's static type decides which kind a caller gets.
     */
    constructor(presenter: RequestPresenter) {
        kind = 0
        target = presenter
    }

    constructor(presenter: LoadPresenter2) {
        kind = 1
        target = presenter
    }

    constructor(presenter: AddTeacherPresenter) {
        kind = 2
        target = presenter
    }

    constructor(presenter: LoginPresenter) {
        kind = 3
        target = presenter
    }

    constructor(presenter: ReviewPresenter) {
        kind = 4
        target = presenter
    }

    constructor(presenter: ClassPresenter) {
        kind = 5
        target = presenter
    }

    constructor(presenter: ExamPresenter) {
        kind = 6
        target = presenter
    }

    constructor(presenter: DataPresenter) {
        kind = 7
        target = presenter
    }

    constructor(presenter: TypeLoadPresenter) {
        kind = 8
        target = presenter
    }

    constructor(presenter: LoadPresenter) {
        kind = 9
        target = presenter
    }

    constructor(presenter: LazyServiceD) {
        kind = 10
        target = presenter
    }

    constructor(presenter: ListPresenter) {
        kind = 11
        target = presenter
    }

    constructor(presenter: ConfigPresenter) {
        kind = 12
        target = presenter
    }

    constructor(presenter: LazyHolder) {
        kind = 13
        target = presenter
    }

    /**
     * Differs from the app.loader.ExamPresenter overload only by package, so the ExamPresenter
     * class a caller passes decides whether kind 6 or kind 14 is used.
     */
    constructor(presenter: app.exam.ExamPresenter) {
        kind = 14
        target = presenter
    }

    constructor(presenter: ChangeLordViewModel) {
        kind = 15
        target = presenter
    }

    constructor(presenter: ContentPresenter) {
        kind = 16
        target = presenter
    }

    constructor(presenter: WordPlayPresenter) {
        kind = 17
        target = presenter
    }

    constructor(presenter: GroupManagerViewModel) {
        kind = 18
        target = presenter
    }

    constructor(presenter: LogEditPresenter) {
        kind = 19
        target = presenter
    }

    /**
     * The next three constructors take an activity or a popup rather than a presenter, and their
     * branches in accept work on the target's own fields instead of a view interface.
     */
    constructor(activity: CourseVideoListActivity) {
        kind = 20
        target = activity
    }

    constructor(activity: VocabularyVoiceRecordDetailActivity) {
        kind = 21
        target = activity
    }

    constructor(popup: VocabularyStatusPopup) {
        kind = 22
        target = popup
    }

    /** 课程视频列表：结果交给视图的 onVideoResponse */
    constructor(presenter: BasePresent<CourseView?, *>) {
        kind = 23
        target = presenter
    }

    /**
     * Called with each delivered result. Branches 0 to 19 and 23 share one shape: cast target,
     * cast item, read view, and only if the view is non-null call setLoadStatus and then a
     * handler, so a result arriving while the view is null is dropped without effect. The when has
     * no else branch, yet every kind a constructor can assign has a branch.
     */
    override fun accept(item: Any?) {
        when (kind) {
            0 -> {
                val requestPresenter = target as RequestPresenter
                // The cast is not tied to the constructor choice; if the source emits anything
                // other than RequestParams, accept throws ClassCastException before the view is
                // touched.
                val value = item as RequestParams
                (requestPresenter.view as AddTeacherView?)?.run {
                    // The no-argument form of setLoadStatus is used here and in kinds 1, 3, 4, 7,
                    // 9, 11, 12, 14, 16, 17 and 18; other branches pass an explicit LoadStatus.
                    setLoadStatus()
                    onRemoveTeacherResult(value)
                }
            }

            1 -> {
                val loadPresenter = target as LoadPresenter2
                val value = item as RequestParams
                (loadPresenter.view as ActivationVipRecordView?)?.run {
                    setLoadStatus()
                    showRecords(value)
                }
            }

            2 -> {
                val requestPresenter = target as AddTeacherPresenter
                val value = item as RequestParams
                (requestPresenter.view as AddTeacherView?)?.run {
                    // Only this branch passes LoadStatus.OPERATE.
                    setLoadStatus(LoadStatus.OPERATE)
                    onTeacherAdded(value)
                }
            }

            3 -> {
                val loginPresenter = target as LoginPresenter
                val value = item as RequestParams
                (loginPresenter.view as LoginCallback?)?.run {
                    setLoadStatus()
                    onSuccess(value)
                }
            }

            4 -> {
                val reviewPresenter = target as ReviewPresenter
                val value = item as RequestParams
                (reviewPresenter.view as CartCallback?)?.run {
                    setLoadStatus()
                    onPause(value)
                }
            }

            5 -> {
                val classPresenter = target as ClassPresenter
                val value = item as RequestParams
                (classPresenter.view as DetailCallback?)?.run {
                    // LoadStatus.LAYOUT is passed here and in kinds 6, 8, 10, 13, 15, 19 and 23.
                    setLoadStatus(LoadStatus.LAYOUT)
                    onTrigger(value)
                }
            }

            6 -> {
                val examPresenter = target as ExamPresenter
                val value = item as RequestParams
                (examPresenter.view as NoticeCallback?)?.run {
                    setLoadStatus(LoadStatus.LAYOUT)
                    onWake(value)
                }
            }

            7 -> {
                val dataPresenter = target as DataPresenter
                // Generic arguments are erased at runtime, so this cast checks only that item is a
                // HashMap; keys or list elements of other types are not detected here.
                @Suppress("UNCHECKED_CAST")
                val value = item as HashMap<String, List<Any>>
                (dataPresenter.view as StatsCallback?)?.run {
                    setLoadStatus()
                    onSync(value)
                }
            }

            8 -> {
                val presenter = target as TypeLoadPresenter
                val value = item as RequestParams
                (presenter.view as TypeLoadView?)?.run {
                    setLoadStatus(LoadStatus.LAYOUT)
                    submitPage(value)
                }
            }

            9 -> {
                val presenter = target as LoadPresenter
                val value = item as RequestParams
                (presenter.view as ActivationVipView?)?.run {
                    setLoadStatus()
                    showActivationVip(value)
                }
            }

            10 -> {
                val presenter = target as LazyServiceD
                val value = item as RequestParams
                (presenter.view as FaceToFaceView?)?.run {
                    setLoadStatus(LoadStatus.LAYOUT)
                    showFaceToFace(value)
                }
            }

            11 -> {
                val presenter = target as ListPresenter
                val value = item as RequestParams
                // No cast is applied to this view, so the view type declared by ListPresenter must
                // itself provide setLoadStatus and showContent.
                presenter.view?.run {
                    setLoadStatus()
                    showContent(value)
                }
            }

            12 -> {
                val presenter = target as ConfigPresenter
                val value = item as RequestParams
                (presenter.view as QuestionProgressView?)?.run {
                    setLoadStatus()
                    showProgress(value)
                }
            }

            13 -> {
                val presenter = target as LazyHolder
                val value = item as RequestParams
                (presenter.view as QuestionDetailView?)?.run {
                    setLoadStatus(LoadStatus.LAYOUT)
                    showQuestionDetail(value)
                }
            }

            14 -> {
                val presenter = target as app.exam.ExamPresenter
                val value = item as RequestParams
                (presenter.view as ExamView?)?.run {
                    setLoadStatus()
                    showExam(value)
                }
            }

            15 -> {
                val presenter = target as ChangeLordViewModel
                val value = item as RequestParams
                (presenter.view as CompletionView?)?.run {
                    setLoadStatus(LoadStatus.LAYOUT)
                    onMessageCreated(value)
                }
            }

            16 -> {
                val presenter = target as ContentPresenter
                val value = item as RequestParams
                (presenter.view as PreviewListView?)?.run {
                    setLoadStatus()
                    onMessageTimeout(value)
                }
            }

            17 -> {
                val presenter = target as WordPlayPresenter
                val value = item as RequestParams
                (presenter.view as PreviewView?)?.run {
                    setLoadStatus()
                    onMessageSeen(value)
                }
            }

            18 -> {
                val presenter = target as GroupManagerViewModel
                // Unlike the other presenter branches, this one expects a Throwable instead of
                // RequestParams.
                val value = item as Throwable
                (presenter.view as ApproveView?)?.run {
                    setLoadStatus()
                    // Kotlin evaluates arguments left to right, so ErrorMapper.code is read after
                    // ErrorMapper.map(value) has already run.
                    showMessage(ErrorMapper.map(value), ErrorMapper.code)
                }
            }

            19 -> {
                val presenter = target as LogEditPresenter
                val value = item as RequestParams
                (presenter.view as QuestionDeleteView?)?.run {
                    setLoadStatus(LoadStatus.LAYOUT)
                    onMessageHidden(value)
                }
            }

            // Source order of the branches does not matter because each tests a different
            // constant. The constructor's type argument is erased, so target is cast with star
            // projections and the view is cast to CourseView separately.
            23 -> {
                val value = item as RequestParams
                ((target as BasePresent<*, *>).view as CourseView?)?.run {
                    setLoadStatus(LoadStatus.LAYOUT)
                    onVideoResponse(value)
                }
            }

            20 -> {
                val activity = target as CourseVideoListActivity
                @Suppress("UNCHECKED_CAST")
                val value = item as MutableList<Map<String, Any>>
                // Example: an empty list shows the empty state, while a list of two items shows
                // content; the status view is updated before the adapter either way.
                if (value.isEmpty()) {
                    activity.statusView?.showEmpty()
                } else {
                    activity.statusView?.showContent()
                }
                // RecyclerView setup runs only while videoAdapter is null. addItemDecoration
                // appends a new decoration on each call, so keeping it inside this block adds the
                // divider once; later deliveries just pass the list to the existing adapter
                // through setList.
                if (activity.videoAdapter == null) {
                    // The unchecked cast to mutable maps lets the adapter take the list as is;
                    // element types are not verified.
                    activity.videoAdapter = CourseVideoListAdapter(value as MutableList<MutableMap<String, Any>>).apply {
                        setOnItemClickListener(ActivityClickListener(activity))
                    }
                    activity.findViewById<RecyclerView>(R.id.rcv).layoutManager =
                        LinearLayoutManager(activity)
                    // Dividers sized from R.dimen.size_2 are also drawn before the first row and
                    // after the last row.
                    activity.findViewById<RecyclerView>(R.id.rcv).addItemDecoration(
                        LinearItemDecoration(
                            getDimenPixelSize(activity, R.dimen.size_2)
                        ).also { decoration -> decoration.showFirstDivider = true; decoration.showLastDivider = true }
                    )
                    activity.findViewById<RecyclerView>(R.id.rcv).adapter = activity.videoAdapter
                } else activity.videoAdapter!!.setList(value)
            }

            21 -> {
                val activity = target as VocabularyVoiceRecordDetailActivity
                @Suppress("UNUSED_VARIABLE")
                val value = item as Throwable
                // This branch does not read the Throwable; it resets the screen's load status and
                // then shows a fixed short toast.
                activity.setLoadStatus()
                showShortToast(activity, "保存失败！")
            }

            22 -> {
                (target as VocabularyStatusPopup).run {
                    val value = item as RequestParams
                    // The status view switches to content before the code is checked, so it
                    // changes state for every response code, including the re-login and toast
                    // paths.
                    statusView?.showContent()
                    when (value.code) {
                        "0000" -> {
                            // Only when code equals "0000" are the grids built or refreshed, using
                            // the map list extracted from the response.
                            val levels = getMapList(value)
                            // Both grids use three columns with 10 dp spacing, and each
                            // RecyclerView is configured only while its adapter is still null, so
                            // repeated responses do not stack decorations.
                            if (levelAdapter == null) {
                                levelAdapter = VocabularyLevelRcvAdapter(levels).apply {
                                    // this@run is the popup itself, which receives clicks on level
                                    // items.
                                    setOnItemClickListener(ActivityClickListener(this@run))
                                }
                                levelRecycler?.layoutManager = GridLayoutManager(context, 3)
                                levelRecycler?.addItemDecoration(GridItemDecoration(dpToPx(10)))
                                levelRecycler?.adapter = levelAdapter
                            } else
                                levelAdapter?.setList(levels)
                            // The status grid always shows these three fixed labels, whatever the
                            // response contains.
                            val listItems = mutableListOf("已发布", "未录制", "已录制")
                            if (statusAdapter == null) {
                                statusAdapter = StatusRcvAdapter(listItems).apply {
                                    // Status item clicks go through ViewEventDispatcher wrapping
                                    // the popup, while level item clicks use
                                    // ActivityClickListener.
                                    setOnItemClickListener(ViewEventDispatcher(this@run))
                                }
                                statusRecycler?.layoutManager = GridLayoutManager(context, 3)
                                statusRecycler?.addItemDecoration(GridItemDecoration(dpToPx(10)))
                                statusRecycler?.adapter = statusAdapter
                            } else {
                                levelAdapter?.setList(levels)
                            }
                        }

                        "0003" -> {
                            // On code "0003" the popup's context is asked to log in again, and
                            // neither grid is touched.
                            context.reLogin()
                        }

                        else -> {
                            // Any other code shows the response's message as a short toast,
                            // leaving both grids as they were.
                            ToastUtils.showShort(value.message)
                        }
                    }
                }
            }
        }
    }
}
