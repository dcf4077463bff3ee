/*
 * Shows the grammar items of one lexicon as a single list with pull-to-refresh and load-more
 * turned off. onCreate reads the lexicon id from the fragment arguments, and loadData sends it
 * with the stored login token through the shared RequestPresenter, with the value 0 passed to the
 * consumers. onRetry checks the response code and fills the rcv list. The adapter is built once
 * per view and afterwards only given new data; onDestroyView drops it and onDestroy detaches the
 * presenter.
 */
package com.telriro.teacher.ui.questionAnalyze.fragment

import android.os.Bundle
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseFragment
import com.telriro.teacher.base.MyApplication
import com.telriro.teacher.base.bean.LoadStatus
import com.telriro.teacher.ui.questionAnalyze.adapter.GrammarTotalRcvAdapter
import com.telriro.teacher.view.LinearItemDecoration
import com.tencent.mmkv.MMKV
import com.tencent.qcloud.tuicore.R as TuiCoreR
import app.mvp.status.RetryCallback
import app.helpers.SchedulerUtil
import app.request.load.ErrorConsumer
import app.request.load.RequestPresenter
import app.request.load.ResponseConsumer
import app.rx.ApiServiceHolder
import request.RequestParams
import total.TotalItemClickListener
import app.util2.buildSignedForm
import app.util2.dpToPx
import app.util2.getMapList
import app.util2.reLogin

class GrammarTotalFragment : BaseFragment(),
    RetryCallback {
    var totalAdapter: GrammarTotalRcvAdapter? = null
    /**
     * Read from the arguments in onCreate, defaulting to an empty string when the key is missing;
     * it stays null without arguments, and loadData sends whatever value it holds at that moment.
     */
    var lexiconId: String? = null
    @get:JvmName("lazyPresenter")
    private val presenter by lazy { RequestPresenter() }

    init {
        // Attaches in the constructor so results can reach this fragment as soon as loadData
        // subscribes; detaching waits until onDestroy.
        getPresenter().attachView(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_grammar_total
    }

    override fun onLoadMore(data: RequestParams) {
    }

    // Requests the grammar list of the lexicon while the loading layout is shown
    override fun loadData() {
        val params = RequestParams(null)
        // The token falls back to an empty string when none is stored in the login MMKV store.
        params.put("token", MMKV.mmkvWithID("userLoginInfoFile").decodeString("userToken", ""))
        params.put("lexiconId", lexiconId)
        val requestPresenter = getPresenter()
        requestPresenter.checkViewAttached()
        requestPresenter.view?.showLoading("\u8bf7\u6c42\u4e2d...", LoadStatus.LAYOUT)
        val requestBody = params.buildSignedForm()
        // Result and error go to consumers bound to the presenter with the value 0, and the
        // disposable is handed to the presenter.
        val disposable = SchedulerUtil.applySchedulers(
            ApiServiceHolder.service.getGrammarTotalList(requestBody),
            "RetrofitManager.service.\u2026chedulerUtils.ioToMain())"
        ).subscribe(ResponseConsumer(requestPresenter, 0), ErrorConsumer(requestPresenter, 0))
        requestPresenter.addSubscription(disposable)
    }

    override fun onRetry(data: RequestParams) {
        // This is where the list response is handled: code 0000 fills the list, 0003 sends the
        // user to log in again, and any other code shows the message as a toast; the last two
        // leave the error state shown.
        when (data.getCode()) {
            "0000" -> {
                val dataList = data.getMapList()
                if (dataList.isEmpty()) statusView?.showEmpty() else statusView?.showContent()
                // Layout manager, fixed size and decoration are set only together with a new
                // adapter, so later responses only call setList and never add a second decoration.
                if (totalAdapter == null) {
                    totalAdapter = GrammarTotalRcvAdapter(dataList).apply {
                        setOnItemClickListener(TotalItemClickListener(this@GrammarTotalFragment))
                    }
                    requireView().findViewById<RecyclerView>(R.id.rcv).layoutManager = LinearLayoutManager(context)
                    requireView().findViewById<RecyclerView>(R.id.rcv).setHasFixedSize(true)
                    requireView().findViewById<RecyclerView>(R.id.rcv).addItemDecoration(LinearItemDecoration(dpToPx(4)).apply {
                    })
                    requireView().findViewById<RecyclerView>(R.id.rcv).adapter = totalAdapter
                } else {
                    totalAdapter?.setList(dataList)
                }
            }
            "0003" -> {
                context?.reLogin()
                statusView?.showError()
            }
            else -> {
                ToastUtils.showShort(data.getMessage())
                statusView?.showError()
            }
        }
    }

    override fun initView() {
        // Paints the root white using the color from the TUI core resources.
        requireView().findViewById<FrameLayout>(R.id.fl_root)?.setBackgroundColor(MyApplication.getAppContext().resources.getColor(TuiCoreR.color.white))
        // Both pull gestures are off, while over-scroll drag stays enabled.
        refreshLayout?.setEnableLoadMore(false)
        refreshLayout?.setEnableRefresh(false)
        refreshLayout?.setEnableOverScrollDrag(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
            lexiconId = getString("lexiconId", "")
            getString("lexiconName", "")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        getPresenter().detachView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the adapter makes the next response redo the RecyclerView setup for the new
        // view.
        totalAdapter = null
    }

    fun getPresenter(): RequestPresenter {
        return presenter
    }

    override fun onLoaded(data: RequestParams) {
    }

    override fun onFailed(data: RequestParams) {
    }

    override fun clearViewCache() {
    }

}
