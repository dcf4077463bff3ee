/*
 * Searches the questions of one textbook paper by typed text and shows the results in a paged
 * list. initData reads the ids and title from the intent, and initView builds a
 * QuestionSearchHelper over the search and selected-question views. Pressing the keyboard's search
 * key or pulling to load more calls requestQuestions, which sends the ids, token, text and page
 * through the DataRequestPresenter. onRequestResponse handles each reply: on page 1 it builds or
 * refills the adapter, on later pages it appends, and it decides whether more pages can load.
 * pageIndex is the state these steps share, and it is stepped back when a reply fails.
 */
package com.telriro.teacher.ui.makePaper.activity

import android.content.Context
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.KeyboardUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseWhiteStatusActivity
import com.telriro.teacher.base.bean.LoadStatus
import com.telriro.teacher.ui.makePaper.adapter.PaperBookQuestionRcvAdapter
import com.telriro.teacher.view.LinearItemDecoration
import com.tencent.mmkv.MMKV

import app.dialog3.ActionClickListener
import app.quiz.bank.QuestionBankView
import search.QuestionSearchHelper
import kotlinx.android.synthetic.main.activity_paper_book_question_search.*
import app.dialog.ViewEventListener
import presenter.DataRequestPresenter
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import request.RequestParams
import request.add
import statusbar.StatusBarUtils
import app.util2.getDimenPixelSize
import app.util2.getMapList
import app.util2.reLogin
import app.util2.setViewHeightChecked
import com.scwang.smart.refresh.layout.api.RefreshLayout

/**
 * 教材搜索题目列表页
 */
class PaperBookQuestionSearchActivity : BaseWhiteStatusActivity(),QuestionBankView{
    /**
     * These six values are set from intent extras in initData, and each stays null when its extra
     * is absent.
     */
    var totalPaperId:String?= null
    private var paperId:String?= null
    private var lexiconId:String?= null
    private var bookId:String?= null
    private var courseId:String?= null
    var titleName: String? = null

    private var searchHelper:QuestionSearchHelper?= null
    var adapter: PaperBookQuestionRcvAdapter? = null
    /**
     * The page number starts at 1. A new search resets it to 1 and load-more raises it before the
     * request is sent; a failed reply lowers it again so that the next load-more asks for the same
     * page.
     */
    private var pageIndex = 1
    private val presenter by lazy { DataRequestPresenter() }

    /**
     * The view is attached while the object is constructed, before any lifecycle callback runs. It
     * is detached in onDestroy.
     */
    init {
        presenter.attachView(this)
    }

    override fun initData(){
        intent?.run {
            totalPaperId = getStringExtra("totalPaperId")
            paperId = getStringExtra("paperId")
            lexiconId = getStringExtra("lexiconId")
            bookId = getStringExtra("bookId")
            courseId = getStringExtra("courseId")
            titleName = getStringExtra("titleName")
        }
    }
    override fun initView(){
        v_state.setViewHeightChecked(StatusBarUtils.getStatusBarHeight())
        // The null check keeps a second helper from being created if initView runs again.
        if (searchHelper == null) {
            searchHelper = QuestionSearchHelper(
                rtv_search, rtv_selected_question,this@PaperBookQuestionSearchActivity,
                totalPaperId, lexiconId = lexiconId, titleName = titleName,
            )
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
        searchHelper?.release()
    }
    override fun initListener(){
        super.initListener()
        edt_input?.setOnEditorActionListener(object :TextView.OnEditorActionListener{
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                return when (actionId){
                    EditorInfo.IME_ACTION_SEARCH->{
                        KeyboardUtils.hideSoftInput(edt_input)
                        // Resetting to page 1 makes onRequestResponse replace the list instead of
                        // appending to it.
                        pageIndex = 1
                        requestQuestions(LoadStatus.LAYOUT)
                        true
                    }
                    else -> false
                }
            }
        })
        refreshLayout?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                pageIndex++
                requestQuestions(LoadStatus.REFRESH)
            }

            // Pull-to-refresh does nothing here; only the keyboard's search action restarts from
            // page 1.
            override fun onRefresh(refreshLayout: RefreshLayout) {
            }
        })
        tv_cancel.setOnClickListener(ActionClickListener(this@PaperBookQuestionSearchActivity))
    }
    override fun getLayoutId() = R.layout.activity_paper_book_question_search

    override fun loadData(){
        edt_input.requestFocus()
        // The keyboard is forced open after the input takes focus, so the user can start typing at
        // once.
        val imm: InputMethodManager? = Utils.getApp().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
    }
    private fun requestQuestions(loadStatus: LoadStatus){
        val params = RequestParams(null)
        // Each id is sent only when it is non-empty, so an extra that is missing or blank leaves
        // its key out of the request.
        if (paperId.isNullOrEmpty().not()){
            params.add("paperId", this.paperId)
        }
        if (!lexiconId.isNullOrEmpty()){
            params.add("lexiconId", this.lexiconId)
        }
        if (bookId.isNullOrEmpty().not()){
            params.add("bookId", this.bookId)
        }
        if (courseId.isNullOrEmpty().not()){
            params.add("courseId", this.courseId)
        }

        // The token is read from the "userLoginInfoFile" store and falls back to an empty string
        // when nothing is saved.
        val token: String = MMKV.mmkvWithID("userLoginInfoFile").decodeString("userToken","") ?: ""

        params.add("token", token)
        params.add("content", edt_input.text.toString())
        params.setPage(pageIndex)
        // The page size of 30 has to match the 30 used in onRequestResponse to tell whether a
        // further page may exist.
        params.setPageSize(30)

        presenter.requestData(params,loadStatus)
    }
    override fun onRequestSuccess(data: RequestParams) {}
    override fun onRequestResponse(data: RequestParams) {
        val resultCode = data.getCode()
        when{
            resultCode == "0000" ->{
                val resultList = data.getMapList()
                // On page 1 the list is shown or replaced and the empty or content state is set;
                // later pages only append rows.
                when(pageIndex){
                    1 ->{
                        when{
                            resultList.isEmpty() ->{
                                statusView?.showEmpty()
                            }else ->{
                            statusView?.showContent()
                        }
                        }
                        // On the first reply the adapter, layout manager and divider are wired up
                        // once. Later page-1 replies only swap the data, so the item decoration is
                        // not added twice.
                        if (adapter === null) {
                            adapter = PaperBookQuestionRcvAdapter(resultList).apply {
                                addChildClickViewIds(R.id.tv_question_name, R.id.iv_parsing)
                            }
                            adapter?.setOnItemChildClickListener(ViewEventListener(this@PaperBookQuestionSearchActivity))
                            rcv.layoutManager = LinearLayoutManager(this@PaperBookQuestionSearchActivity)
                            rcv.addItemDecoration(LinearItemDecoration(this@PaperBookQuestionSearchActivity.getDimenPixelSize(R.dimen.margin_common)).also {
                                it.showLastDivider = true
                            })
                            rcv.adapter = adapter
                        } else {
                            adapter?.setList(resultList)
                        }
                    }
                    else ->{
                        adapter?.addData(resultList)
                    }
                }
                when {
                    // A short page ends paging. For example, 12 rows means no more data; exactly
                    // 30 rows keeps load-more on, and if the next page then brings 0 rows, that
                    // reply sets no-more-data.
                    resultList.size < 30 -> {
                        refreshLayout?.setNoMoreData(true)
                    }
                    else -> {
                        refreshLayout?.setNoMoreData(false)
                        // This branch only runs when size is at least 30, so both flags are set to
                        // true here.
                        refreshLayout?.setEnableLoadMore(resultList.size >= 30)
                        refreshLayout?.setEnableAutoLoadMore(resultList.size >= 30)
                    }
                }
            }
            // Code "0003" starts a new login. In both failure branches the page number is rolled
            // back, so page 1 is never lowered below 1.
            resultCode == "0003" ->{
                this@PaperBookQuestionSearchActivity.reLogin()
                if (pageIndex > 1) pageIndex--
                statusView?.showError()
            }
            else ->{
                ToastUtils.showShort(data.getMessage())
                if (pageIndex > 1) pageIndex--
                statusView?.showError()
            }
        }
    }
}
