/*
 * Shows a paged list of questions, filtered by whichever paper, lexicon, book and course ids the
 * launching Intent supplies, with a search bar from QuestionSearchHelper. loadData requests page 1
 * with the full-layout loading state, and each pull-up load-more advances pageNum and requests the
 * next page with REFRESH. onRequestResponse is the QuestionBankView callback for the answer. On
 * page 1 it creates the adapter or replaces its list; on later pages it appends the rows. A page
 * shorter than 30 rows marks the end, and a failed request rolls pageNum back so the same page is
 * asked for again.
 */
package com.telriro.teacher.ui.makePaper.activity

import androidx.recyclerview.widget.LinearLayoutManager
import app.quiz.bank.QuestionBankView
import app.ui.listener.ViewEventDispatcher
import app.util2.getDimenPixelSize
import app.util2.getMapList
import app.util2.reLogin
import com.blankj.utilcode.util.ToastUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseWhiteStatusActivity
import com.telriro.teacher.base.bean.LoadStatus
import com.telriro.teacher.ui.makePaper.adapter.PaperBookQuestionRcvAdapter
import com.telriro.teacher.view.LinearItemDecoration
import com.tencent.mmkv.MMKV
import kotlinx.android.synthetic.main.fragment_search_question_category.*
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import presenter.DataRequestPresenter
import request.RequestParams
import search.QuestionSearchHelper

class PaperBookQuestionListActivity : BaseWhiteStatusActivity(), QuestionBankView {

    private val presenter by lazy { DataRequestPresenter() }
    var adapter: PaperBookQuestionRcvAdapter? = null
    /**
     * The page that is being requested or was last loaded. It starts at 1 and rises by one for
     * each load-more.
     */
    private var pageNum = 1
    var totalPaperId: String? = null
    private var paperId: String? = null
    private var lexiconId: String? = null
    private var bookId: String? = null
    private var courseId: String? = null
    var titleName: String? = null
    private var searchHelper: QuestionSearchHelper? = null
    companion object {
        private const val DEFAULT_TYPE = 0
    }

    init {
        // The presenter is attached when the activity object is constructed and is detached in
        // onDestroy.
        presenter.attachView(this)
    }

    override fun initData() {
        intent?.apply {
            totalPaperId = getStringExtra("totalPaperId")
            paperId = getStringExtra("paperId")
            lexiconId = getStringExtra("lexiconId")
            bookId = getStringExtra("bookId")
            courseId = getStringExtra("courseId")
            titleName = getStringExtra("titleName")
        }
    }

    override fun initView() {
        // An explicit title wins. With no title and no book id, the title view keeps its layout
        // text; an unknown book id gives an empty title.
        if (titleName.isNullOrEmpty()){
            if (!bookId.isNullOrEmpty()) {
                tv_title.text = when(bookId) {
                    getString(R.string.book_one) -> "初级上册"
                    getString(R.string.book_two) -> "初级下册"
                    else -> ""
                }
            }
        }else{
            tv_title.text = titleName
        }

        refreshLayout?.setEnableRefresh(false)
        // Pull-to-refresh is off but load-more is on. The response handler later turns this off
        // with setNoMoreData when a short page comes back.
        refreshLayout?.setEnableLoadMore(true)
        refreshLayout?.setEnableOverScrollDrag(true)

        if (searchHelper == null){
            // The helper receives all the filter ids, so searches run within the same scope as
            // this list. It is created only once and released in onDestroy.
            searchHelper = QuestionSearchHelper(rtv_search, rtv_selected_question, this, totalPaperId, paperId, bookId, courseId, lexiconId, titleName)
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

    override fun initListener() {
        super.initListener()
        refreshLayout?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page number is raised before the request. onRequestResponse lowers it again
                // on failure, so the next attempt asks for the same page.
                pageNum++
                loadQuestions(LoadStatus.REFRESH)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
            }
        })
    }

    override fun loadData() {
        loadQuestions(LoadStatus.LAYOUT)
    }

    /**
     * 加载试题列表
     */
    fun loadQuestions(loadStatus: LoadStatus) {
        RequestParams()
            .apply {
                // Only ids that are non-empty are sent, so any absent filter is left out of the
                // request rather than sent blank.
                if (!paperId.isNullOrEmpty()) put("paperId", paperId)
                if (!lexiconId.isNullOrEmpty()) put("lexiconId", lexiconId)
                if (!bookId.isNullOrEmpty()) put("bookId", bookId)
                if (!courseId.isNullOrEmpty()) put("courseId", courseId)
                val token: String = MMKV.mmkvWithID("userLoginInfoFile").decodeString("userToken", "") ?: ""
                put("token", token)
                page = this@PaperBookQuestionListActivity.pageNum
                // The page size of 30 must match the end-of-data check in onRequestResponse, which
                // treats a page of fewer than 30 rows as the last one.
                pageSize = 30
            }.apply { presenter.requestData(this, loadStatus) }
    }

    override fun onRequestResponse(data: RequestParams) {
        when (data.getCode()) {
            "0000" -> {
                val rcvDataList = data.getMapList()

                // Page 1 decides between the empty state and the content state. Later pages only
                // append rows, so an empty later page leaves the current list and state as they
                // are.
                if (pageNum == 1) {
                    if (rcvDataList.isEmpty()) {
                        statusView?.showEmpty()
                    } else {
                        statusView?.showContent()
                    }
                    // The adapter, its click targets on the question name and the parsing icon,
                    // and the divider are set up once. Later page-1 responses only replace the
                    // list.
                    if (adapter == null) {
                        adapter = PaperBookQuestionRcvAdapter(rcvDataList).apply {
                            addChildClickViewIds(R.id.tv_question_name, R.id.iv_parsing)
                            setOnItemChildClickListener(ViewEventDispatcher(this@PaperBookQuestionListActivity))
                        }
                        rcv.layoutManager = LinearLayoutManager(this)
                        rcv.addItemDecoration(LinearItemDecoration(getDimenPixelSize(R.dimen.dimen_1)).apply { showFirstDivider = true; showLastDivider = true })
                        rcv.adapter = adapter
                    } else {
                        adapter?.setList(rcvDataList)
                    }
                } else {
                    adapter?.addData(rcvDataList)
                }
                when {
                    // Example: page 1 returns 30 rows, so load-more and auto load-more stay
                    // enabled; page 2 returns 12 rows, so no more data is signalled and pulling up
                    // stops loading.
                    rcvDataList.size < 30 -> refreshLayout?.setNoMoreData(true)
                    else -> {
                        refreshLayout?.setEnableLoadMore(rcvDataList.size >= 30)
                        refreshLayout?.setEnableAutoLoadMore(rcvDataList.size >= 30)
                    }
                }
            }
            "0003" -> {
                reLogin()
                // On failure a load-more page is rolled back (3 becomes 2), but page 1 is never
                // lowered below 1.
                if (pageNum > 1) pageNum--
                statusView?.showError()
            }
            else -> {
                ToastUtils.showShort(data.getMessage())
                if (pageNum > 1) pageNum--
                statusView?.showError()
            }
        }
    }
    override fun onRequestSuccess(data: RequestParams) {

    }
}
