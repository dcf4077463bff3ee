/*
 * Shows the grammar entries for one lexicon and type as a plain list with refresh and load-more
 * turned off. onCreate reads the two ids from the arguments. loadData sends them through
 * RequestPresenter.requestData. onFailed handles the reply: "0000" builds or updates the list,
 * "0003" calls reLogin, and any other code shows a toast and the error page through
 * showStatusView. The presenter is attached at construction and detached in onDestroy. The adapter
 * is cleared with the view, so a new view sets up its RecyclerView again.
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
import com.telriro.teacher.ui.questionAnalyze.adapter.GrammarDetailListRcvAdapter
import com.telriro.teacher.view.LinearItemDecoration
import app.helpers.MmkvStringReader
import app.mvp.status.RetryCallback
import app.request.load.RequestPresenter
import app.ui.listener.ViewEventDispatcher
import app.util2.dpToPx
import app.util2.getMapList
import app.util2.reLogin
import errorhandling.ErrorMapper
import request.RequestParams

class GrammarDetailListFragment : BaseFragment(), RetryCallback {

    private val presenterLazy = lazy { RequestPresenter() }

    /**
     * These default to "" when the bundle lacks the key, and stay null when there are no arguments
     * at all.
     */
    var lexiconId : String? = null
    var typeId : String? = null

    private val presenter: RequestPresenter
        get() = presenterLazy.value

    var adapter : GrammarDetailListRcvAdapter? = null

    companion object{
        const val DEFAULT_STATE = 0
    }

    /**
     * Runs at construction and relies on presenterLazy being initialized first, which its earlier
     * declaration ensures.
     */
    init {
        presenter.attachView(this)
    }







    override fun getLayoutId(): Int = R.layout.fragment_grammar_detail_list

    override fun initView() {
        view?.findViewById<FrameLayout>(R.id.fl_root)?.setBackgroundColor(MyApplication.getAppContext().resources.getColor(com.tencent.qcloud.tuicore.R.color.white))
        // Neither refresh nor load-more can start a request, so the list comes only from loadData;
        // over-scroll dragging stays on.
        refreshLayout?.setEnableLoadMore(false)
        refreshLayout?.setEnableRefresh(false)
        refreshLayout?.setEnableOverScrollDrag(true)

    }

    override fun loadData() {
        val baseRequestParams = RequestParams(null)
        MmkvStringReader.readInto("userLoginInfoFile","userToken","","mmkvWithID(USER_LOGIN_FI\u2026codeString(KEY_TOKEN, \"\")",baseRequestParams,"token")
        baseRequestParams.put("lexiconId",lexiconId)
        baseRequestParams.put("typeId",typeId)
        presenter.requestData(baseRequestParams)
    }

    override fun onLoadMore(data: RequestParams) {

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            lexiconId = it.getString("lexiconId","")
            typeId = it.getString("typeId","")
            it.getString("typeName","")
        }
    }

    override fun onLoaded(data: RequestParams) {
    }

    override fun onRetry(data: RequestParams) {
    }

    override fun onFailed(data: RequestParams) {
        when(data.code){
            "0000"->{
                val list = data.getMapList()
                // An empty reply shows the empty page, but the adapter is still created or handed
                // the empty list.
                if (list.isEmpty()){
                    statusView?.showEmpty()
                }else statusView?.showContent()
                val currentAdapter = adapter
                // The RecyclerView is set up only on the first successful reply for each view. Later replies
                // pass their list to the existing adapter through A(list).
                if (currentAdapter == null) {
                    adapter = GrammarDetailListRcvAdapter(list).apply {
                        setOnItemClickListener(ViewEventDispatcher(this@GrammarDetailListFragment))
                    }
                    requireView().findViewById<RecyclerView>(R.id.rcv).layoutManager = LinearLayoutManager(context)
                    requireView().findViewById<RecyclerView>(R.id.rcv).setHasFixedSize(true)
                    requireView().findViewById<RecyclerView>(R.id.rcv).addItemDecoration(LinearItemDecoration(dpToPx(4)).apply {
                        showLastDivider = true
                    })
                    requireView().findViewById<RecyclerView>(R.id.rcv).adapter = adapter
                } else currentAdapter.setList(list)
            }
            "0003"-> context?.reLogin()
            else->{
                ToastUtils.showShort(data.message)
                showStatusView(false, loadStatus = LoadStatus.LAYOUT, errorMapper = ErrorMapper)
            }

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so that the first reply after the view is recreated builds a fresh adapter for
        // the new RecyclerView instead of calling setList on one bound to the old view.
        adapter = null
    }


    override fun clearViewCache() {
    }

    /**
     * Shows ([show] true) or hides the loading state of [loadStatus] mode; on hide the status view
     * shows the error page ([ErrorMapper.DEFAULT_CODE]).
     */
    fun showStatusView(show: Boolean, loadStatus: LoadStatus, errorMapper: ErrorMapper) =
        updateLoadState(show, null, loadStatus, errorMapper.DEFAULT_CODE)

}
