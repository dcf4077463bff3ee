/*
 * Shows the units and courses of one textbook, with a search bar and a selected-question control
 * provided by QuestionSearchHelper. initData copies the paper id, book id and title from the
 * launching Intent, and initView builds the title and the helper from them. loadData sends the
 * book id and the stored login token to the courseList call, and the subscription is registered
 * with ModuleDataPresenter. showCategories is the QuestionCategoryView callback for the response:
 * it flattens the units with buildUnitList and shows the rows in a RecyclerView with divider and
 * sticky decorations.
 */
package com.telriro.teacher.ui.makePaper.activity

import androidx.recyclerview.widget.LinearLayoutManager
import app.classmanager.callback.ActivityClickListener
import app.consumer.DispatchingConsumer
import app.consumer.LoadSuccessConsumer
import app.quiz.bank.QuestionCategoryView
import app.util2.buildSignedForm
import app.util2.getDimenPixelSize
import app.util2.getMapList
import app.util2.getValueOrDefault
import app.util2.reLogin
import com.blankj.utilcode.util.ToastUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseWhiteStatusActivity
import com.telriro.teacher.base.bean.LoadStatus
import com.telriro.teacher.ui.makePaper.adapter.BookCourseUnitListAdapter
import com.telriro.teacher.utils.java.StickyItemDecoration
import com.telriro.teacher.view.LinearItemDecoration
import com.tencent.mmkv.MMKV
import kotlinx.android.synthetic.main.fragment_search_question_category.*
import presenter.ModuleDataPresenter
import request.RequestParams
import search.QuestionSearchHelper

/**
 * 课本目录
 */
class PaperBookDetailActivity : BaseWhiteStatusActivity(), QuestionCategoryView {

    private val presenter by lazy { ModuleDataPresenter() }
    var adapter: BookCourseUnitListAdapter? = null
    var paperId: String? = null
    var bookId: String? = null
    var titleName: String? = null
    private var searchHelper: QuestionSearchHelper? = null
    companion object {
        private const val DEFAULT_TYPE = 0
    }

    /**
     * The presenter is attached when the activity object is constructed, before any lifecycle
     * callback, and is detached in onDestroy.
     */
    init {
        presenter.attachView(this)
    }

    override fun initData() {
        intent?.apply {
            paperId = getStringExtra("paperId")
            bookId = getStringExtra("bookId")
            titleName = getStringExtra("titleName")
        }
    }

    override fun initView() {
        // An explicit title wins; otherwise the book id is compared with the book_one and book_two
        // string resources, and any other id leaves an empty title.
        if (titleName.isNullOrEmpty()){
            tv_title.text = when(bookId) {
                getString(R.string.book_one) -> "初级上册"
                getString(R.string.book_two) -> "初级下册"
                else -> ""
            }
        }else{
            tv_title.text = titleName
        }

        refreshLayout?.setEnableRefresh(false)
        refreshLayout?.setEnableLoadMore(false)
        refreshLayout?.setEnableOverScrollDrag(true)

        // The null check means a second initView reuses the existing helper, which is released in
        // onDestroy.
        if (searchHelper == null){
            searchHelper = QuestionSearchHelper(rtv_search,rtv_selected_question,this,paperId, bookId = bookId, titleName = titleName)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_search_question_category
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
        searchHelper?.release()
    }

    override fun loadData() {
        val map = RequestParams().apply {
            put("bookId", bookId)
            // A missing stored token becomes an empty string, so the token parameter is always
            // sent.
            val tokenData: String = MMKV.mmkvWithID("userLoginInfoFile").decodeString("userToken", "") ?: ""
            put("token", tokenData)
        }

        // The loading layout is shown only when the presenter's view is non-null and is a
        // QuestionCategoryView.
        presenter.checkViewAttached()
        (presenter.view as QuestionCategoryView?)?.showLoading("请求中...", LoadStatus.LAYOUT)
        val disposable = presenter.mService
            .courseList(map.buildSignedForm())
            .subscribe(LoadSuccessConsumer(presenter), DispatchingConsumer(presenter))
        // The subscription is handed to the presenter so that it is owned there rather than by the
        // activity.
        presenter.addSubscription(disposable)
    }

    override fun showCategories(data: RequestParams) {
        when (data.getCode()) {
            "0000" -> {
                val courseDataList = data.getMapList()
                if (courseDataList.isEmpty()) statusView?.showEmpty() else statusView?.showContent()
                // Only the first successful response creates the adapter and adds the item
                // decorations. Later responses just replace the list, so the decorations are never
                // stacked twice.
                if (adapter == null) {
                    adapter = BookCourseUnitListAdapter(buildUnitList(courseDataList))
                    adapter?.setOnItemClickListener(ActivityClickListener(this))
                    rcv.layoutManager = LinearLayoutManager(this)
                    rcv.addItemDecoration(LinearItemDecoration(getDimenPixelSize(R.dimen.dimen_1)).apply { showFirstDivider = true; showLastDivider = true })
                    rcv.addItemDecoration(StickyItemDecoration(0))
                    rcv.adapter = adapter
                } else {
                    adapter?.setList(buildUnitList(courseDataList))
                }
            }
            "0003" -> {
                // Code 0003 triggers reLogin and leaves the error state on screen. Any other code
                // that is not 0000 shows the server message as a toast.
                reLogin()
                statusView?.showError()
            }
            else -> {
                ToastUtils.showShort(data.getMessage())
                statusView?.showError()
            }
        }
    }

    /**
     * 构造list
     */
    private fun buildUnitList(data: List<Map<String, Any?>>): MutableList<Map<String, Any?>> {
        // Example: units [{unitId 3, unitName U1, courses [c1, c2]}, {unitId 4}] give [{type 0,
        // unitId 3, unitName U1}, c1, c2], with each header row placed before its course maps.
        val courseDataList = mutableListOf<Map<String, Any?>>()
        for (unitMap in data) {
            val courses = unitMap["courses"]
            // A unit whose courses value is missing or is not a list adds no header. An empty
            // courses list still adds a header with no rows under it.
            if (courses is List<*>) {
                courseDataList += hashMapOf(
                    "type" to DEFAULT_TYPE,
                    "unitId" to unitMap.getValueOrDefault("unitId", -1),
                    "unitName" to unitMap.getValueOrDefault("unitName", "")
                )
                courseDataList += courses as List<Map<String, Any?>>
            }
        }
        return courseDataList
    }
}
