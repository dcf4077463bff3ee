/*
 * Shows a paged list of textbooks fetched through LoadPresenter, 20 per page, with the token saved
 * in MMKV. Pull-to-refresh resets pageNo to 1, and load-more raises it before requesting. The
 * failure paths in onDeleted and showMessage give that page back. onDeleted handles each response
 * by its code: page 1 replaces the list and creates the adapter on first success, later pages
 * append, and a short page ends load-more. The search button shows a BookSearchFragment in the
 * ll_parent overlay, which back hides before leaving the screen.
 */
package com.telriro.teacher.ui.questionAnalyze.activity

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseWhiteStatusActivity
import com.telriro.teacher.base.bean.LoadStatus
import com.telriro.teacher.ui.questionAnalyze.adapter.BookChoiceRcvAdapter
import com.telriro.teacher.ui.questionAnalyze.fragment.BookSearchFragment
import com.telriro.teacher.view.LinearItemDecoration
import com.telriro.teacher.view.customView.RTextView
import com.tencent.mmkv.MMKV
import app.ui.listener.ViewEventDispatcher
import com.blankj.utilcode.util.FragmentUtils
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import app.mvp.status.LoadStatusCallback
import app.mvp.status.validate
import t8.RequestParams
import app.request.load.LoadPresenter
import app.util2.getDimenPixelSize
import app.util2.getMapList
import app.util2.reLogin
import app.util2.isVisible
import app.util2.setVisible
import com.scwang.smart.refresh.layout.api.RefreshLayout

class BookChoiceActivity : BaseWhiteStatusActivity(), LoadStatusCallback, View.OnClickListener {

    /**
     * Created on first access; the init block forces that while the activity is constructed.
     */
    private val presenterLazy: Lazy<LoadPresenter> = lazy { LoadPresenter() }

    var adapter: BookChoiceRcvAdapter? = null

    /**
     * 1-based page number sent with each request; load-more raises it and failures lower it again.
     */
    private var pageNo: Int = 1

    fun getPresenter(): LoadPresenter = presenterLazy.value

    init {
        // Attached while the activity is constructed, before any lifecycle callback; onDestroy
        // detaches it.
        getPresenter().attachView(this)
    }

    override fun getLayoutId(): Int = R.layout.activity_book_choice

    override fun initData() {}

    override fun initView() {}

    override fun loadData() {
        // The first load uses LAYOUT status, while refresh and load-more both request with
        // REFRESH.
        loadBooks(LoadStatus.LAYOUT)
    }

    override fun initListener() {
        super.initListener()
        findViewById<RTextView>(R.id.rtv_search).setOnClickListener(this)
        refreshLayout?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNo = 1
                loadBooks(LoadStatus.REFRESH)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                pageNo += 1
                loadBooks(LoadStatus.REFRESH)
            }
        })
    }

    override fun onStatusChanged(params: RequestParams, loadStatus: LoadStatus) {
        validate(params, loadStatus)
    }

    override fun onAdded(data: RequestParams) {}

    override fun onDeleted(data: RequestParams) {
        // "0000" carries the book list, "0003" triggers reLogin and an error view, and any other
        // code shows the server message.
        when (data.code) {
            "0000" -> {
                val result = data.getMapList()
                // Page 1 decides between the empty and content views and replaces all rows.
                if (pageNo == 1) {
                    if (result.isEmpty()) {
                        statusView?.showEmpty()
                    } else {
                        statusView?.showContent()
                    }
                    // The first successful load creates the adapter and sets up the RecyclerView
                    // once; later refreshes only swap the list.
                    adapter?.let {
                        it.setList(result)
                    } ?: run {
                        adapter = BookChoiceRcvAdapter(result).also { adapter ->
                            adapter.setOnItemClickListener(ViewEventDispatcher(this))
                            findViewById<RecyclerView>(R.id.rcv).layoutManager = LinearLayoutManager(this@BookChoiceActivity)
                            findViewById<RecyclerView>(R.id.rcv).setHasFixedSize(true)
                            // Dividers use the common_padding size and are drawn after the last
                            // row too.
                            findViewById<RecyclerView>(R.id.rcv).addItemDecoration(LinearItemDecoration(
                                getDimenPixelSize(this, R.dimen.common_padding)).also {
                                it.setDrawLastDivider(true)
                            })
                            findViewById<RecyclerView>(R.id.rcv).adapter = adapter
                        }
                    }
                } else {
                    // Later pages are appended to the rows already shown.
                    adapter?.addData(result)
                }
                refreshLayout?.let {
                    // A page shorter than 20, for example 12 rows, marks the list finished; a full
                    // page of 20 keeps load-more and auto load-more on.
                    if (result.size < 20) {
                        it.setNoMoreData(true)
                    } else {
                        it.setEnableLoadMore(result.size >= 20)
                        it.setEnableAutoLoadMore(result.size >= 20)
                    }
                }
            }
            "0003" -> {
                this.reLogin()
                statusView?.showError()
            }
            else -> {
                ToastUtils.showShort(data.message)
                // A failed load-more lowers pageNo so the next attempt asks for the same page; a
                // failed page 1 shows the error view only when no list exists yet, so earlier
                // content stays visible.
                if (pageNo > 1) pageNo -= 1 else if (adapter == null) statusView?.showError()
            }
        }
    }

    override fun showMessage(msg: String, clear: Int, loadStatus: LoadStatus?) {
        // A failed request (such as a network error) gives its page back, so load-more asks for it again.
        if (pageNo > 1) pageNo -= 1
        super.showMessage(msg, clear, loadStatus)
    }

    override fun onUpdated(data: RequestParams) {}

    override fun onRefresh(data: RequestParams) {}

    override fun onDestroy() {
        super.onDestroy()
        getPresenter().detachView()
    }

    /**
     * 加载教材
     */
    private fun loadBooks(loadStatus: LoadStatus) {
        // The token is read from the userLoginInfoFile store and is empty when none was saved.
        getPresenter().loadData(RequestParams(null).apply {
            val mmkv = MMKV.mmkvWithID("userLoginInfoFile")
            token = mmkv.decodeString("userToken", "")
            page = pageNo
            pageSize = 20
        }, loadStatus)
    }

    override fun onBackPressed() {
        // While the search overlay is visible, back only hides it and the screen stays open.
        if (findViewById<LinearLayout>(R.id.ll_parent).isVisible()) {
            findViewById<LinearLayout>(R.id.ll_parent).setVisible(false)
        } else {
            super.onBackPressed()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.rtv_search -> {
                // The search fragment is created and placed in frg_content only once; later taps
                // reuse it.
                if (searchFragment == null) {
                    searchFragment = BookSearchFragment()
                    FragmentUtils.replace(supportFragmentManager, searchFragment!!, R.id.frg_content)
                }
                findViewById<LinearLayout>(R.id.ll_parent).setVisible(true)
                if (searchFragment != null) {
                    // Opens the keyboard on the search input and focuses it each time the overlay
                    // is shown.
                    KeyboardUtils.showSoftInput(searchFragment?.requireView()?.findViewById<EditText>(R.id.edt_input)!!)
                    searchFragment?.requireView()?.findViewById<EditText>(R.id.edt_input)?.requestFocus()
                }
            }
        }
    }

    /**
     * Stays null until the first search tap.
     */
    private var searchFragment: BookSearchFragment? = null
}
