/*
 * Runs a paged book-title search. The search key on the soft keyboard and pull-up load-more both
 * call searchBooks, which sends the typed name, the current page and a page size of 20 to
 * LoadPresenter. onDeleted handles the reply: on code "0000" it replaces the list for page 1 or
 * appends for later pages, then turns load-more on or off depending on whether a full page came
 * back. pageNumber is shared state. A new search resets it to 1, load-more raises it, and a failed
 * reply for a later page lowers it again. The presenter is attached when the fragment is
 * constructed and detached in onDestroy.
 */
package com.telriro.teacher.ui.questionAnalyze.fragment

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.classmanager.callback.ViewActionHandler
import app.helpers.MmkvStringReader
import app.mvp.status.LoadStatusCallback
import app.mvp.status.validate
import app.request.load.LoadPresenter
import app.util2.dpToPx
import app.util2.getDimenPixelSize as getDimensionPx
import app.util2.getMapList
import app.util2.reLogin
import app.util2.setViewHeightChecked
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseFragment
import com.telriro.teacher.base.bean.LoadStatus
import com.telriro.teacher.ui.questionAnalyze.adapter.BookChoiceRcvAdapter
import com.telriro.teacher.view.LinearItemDecoration
import statusbar.StatusBarUtils
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import request.RequestParams

class BookSearchFragment : BaseFragment(), LoadStatusCallback {

    private val presenterLazy = lazy { LoadPresenter() }
    /**
     * Page requested next; 1 is the first page, the same value onDeleted tests as DEFAULT_STATE +
     * 1.
     */
    private var pageNumber = 1
    private var bookName : String? = null


    companion object{
        const val DEFAULT_STATE = 0
    }

    /**
     * Runs at construction, before any view exists, and depends on presenterLazy being declared
     * above it: property initializers and init blocks run in textual order.
     */
    init {
        presenter.attachView(this)
    }

    private val presenter: LoadPresenter
        get() = presenterLazy.value




    var adapter : BookChoiceRcvAdapter? = null



    override fun getLayoutId(): Int = R.layout.fragment_book_search

    override fun initView() {
        val statusView = requireView().findViewById<View>(R.id.v_state)
        setViewHeightChecked(statusView, StatusBarUtils.getStatusBarHeight())
        // Pull-to-refresh is off, so only the search key and load-more start requests.
        refreshLayout?.setEnableRefresh(false)
        view?.findViewById<EditText>(R.id.edt_input)?.apply {
            // Returning true consumes the search action; any other action returns false and is
            // left to the EditText.
            setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //当点击搜索按钮时，隐藏键盘
                    KeyboardUtils.hideSoftInput(requireView().findViewById<EditText>(R.id.edt_input))
                    // A new search always restarts at page 1, so onDeleted replaces the list
                    // instead of appending to it.
                    pageNumber = 1
                    searchBooks(LoadStatus.OPERATE)
                    true
                } else false
            }
        }
        refreshLayout?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNumber = 1
                searchBooks(LoadStatus.REFRESH)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page advances only when the box has text; with empty text searchBooks sends
                // nothing, so the counter is not raised for a request that never goes out.
                if (!view?.findViewById<EditText>(R.id.edt_input)?.text.isNullOrEmpty()) pageNumber++
                searchBooks(LoadStatus.REFRESH)
            }

        })
    }

    private fun searchBooks(status : LoadStatus){
        val edt_inpu = view?.findViewById<EditText>(R.id.edt_input)
        bookName = edt_inpu?.text?.toString()
        bookName?.let {
            // With null or empty text no request is made and the current list stays as it is.
            if (it.isNotEmpty()){
                val baseRequestParams = RequestParams(null)
                MmkvStringReader.readInto("userLoginInfoFile","userToken","","mmkvWithID(USER_LOGIN_FI\u2026codeString(KEY_TOKEN, \"\")",baseRequestParams,"token")
                baseRequestParams.put("bookName",bookName)
                baseRequestParams.setPage(pageNumber)
                // This 20 must match the 20 in onDeleted that decides whether another page may
                // exist.
                baseRequestParams.setPageSize(20)
                presenter.loadData(baseRequestParams,status)
            }
        }

    }

    override fun loadData() {

    }

    override fun onStatusChanged(data: RequestParams, status: LoadStatus) {
        data.validate(status)
    }

    override fun onAdded(data: RequestParams) {

    }

    override fun onRefresh(data: RequestParams) {

    }

    override fun onDeleted(data: RequestParams) {
        // A failed reply for page 2 or later steps the page back, so the next load-more asks for
        // the same page again. For example, page 3 fails, pageNumber becomes 2, and the next
        // load-more sends 3; page 1 never goes below 1.
        if (data.code != "0000" && pageNumber > 1) pageNumber--
        when(data.code){
            "0000"->{
                val list = data.getMapList()
                // DEFAULT_STATE + 1 is 1, the first page. The empty or content state is set only
                // here, and later pages go to addData.
                if (pageNumber == DEFAULT_STATE +1){
                    if (list.isEmpty()){
                        statusView?.showEmpty()
                    }else statusView?.showContent()
                    val currentAdapter = adapter
                    // The RecyclerView is configured once, when no adapter exists yet; later
                    // first-page replies only swap the list.
                    if (currentAdapter == null) {
                        adapter = BookChoiceRcvAdapter(list).apply {
                            setOnItemClickListener(ViewActionHandler(this@BookSearchFragment))
                        }
                        requireView().findViewById<RecyclerView>(R.id.rcv).layoutManager = LinearLayoutManager(context)
                        requireView().findViewById<RecyclerView>(R.id.rcv).setHasFixedSize(true)
                        // The divider height comes from a dimension resource while a context is
                        // available, otherwise from dpToPx(4).
                        requireView().findViewById<RecyclerView>(R.id.rcv).addItemDecoration(LinearItemDecoration(this@BookSearchFragment.context?.let {
                            getDimensionPx(it,2131165814)
                        } ?: dpToPx(4)).apply {
                            showLastDivider = true
                        })
                        requireView().findViewById<RecyclerView>(R.id.rcv).adapter = adapter
                    } else currentAdapter.setList(list)
                }else adapter?.addData(list)
                refreshLayout?.apply {
                    val realNum = list.size
                    // A short page ends paging. For example, 13 items call setNoMoreData(true),
                    // while 20 items keep load-more and auto load-more on.
                    if (realNum < 20)
                        setNoMoreData(true)
                    else {
                        setNoMoreData(false)
                        setEnableLoadMore(realNum >= 20)
                        setEnableAutoLoadMore(realNum >= 20)
                    }
                }
            }
            "0003"-> context?.reLogin()
            else-> ToastUtils.showShort(data.message)



        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the attach done in init at construction.
        presenter.detachView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun clearViewCache() {

    }

}
