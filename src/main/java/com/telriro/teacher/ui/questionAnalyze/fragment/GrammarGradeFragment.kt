/*
 * Shows a list of grammar grades and lets the user search grammar content, switching between two
 * RecyclerViews in one layout. loadData asks the shared RequestPresenter for the grade options
 * while a loading layout covers the screen, and onLoaded turns a successful response into rows of
 * the rcv list. A keyboard search hides rcv, shows rcv_grammar and asks the presenter for matching
 * grammar details, and onFailed turns a successful detail response into rows of that second list.
 * Both handlers build their adapter once per view and afterwards only replace its data;
 * onDestroyView drops the adapters and onDestroy detaches the presenter.
 */
package com.telriro.teacher.ui.questionAnalyze.fragment

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseFragment
import com.telriro.teacher.base.bean.LoadStatus
import com.telriro.teacher.ui.questionAnalyze.adapter.GrammarDetailListRcvAdapter
import com.telriro.teacher.ui.questionAnalyze.adapter.GrammarGradeRcvAdapter
import com.telriro.teacher.view.LinearItemDecoration
import com.tencent.mmkv.MMKV
import app.mvp.status.RetryCallback
import detail.DetailItemClickListener
import app.helpers.SchedulerUtil
import app.ui.listener.MultiClickListener
import app.request.load.ErrorConsumer
import app.request.load.RequestPresenter
import app.request.load.ResponseConsumer
import app.rx.ApiServiceHolder
import request.RequestParams
import app.util2.buildSignedForm
import app.util2.dpToPx
import app.util2.getDimenPixelSize
import app.util2.getMapList
import app.util2.reLogin
import app.util2.setVisible

class GrammarGradeFragment : BaseFragment(),
    RetryCallback {
    /**
     * Built on the first successful grade response for the current view and reset to null in
     * onDestroyView, so a new view gets a new adapter, layout manager and decoration.
     */
    var gradeAdapter: GrammarGradeRcvAdapter? = null
    /**
     * Same lifecycle as gradeAdapter, but for the search results in rcv_grammar.
     */
    var detailAdapter: GrammarDetailListRcvAdapter? = null
    /**
     * True while the search results list is the visible one; the search action sets and clears it.
     */
    var showingDetail = false
    /**
     * Created on first access, and the init block below touches it, so it exists from construction
     * onward.
     */
    @get:JvmName("lazyPresenter")
    private val presenter by lazy { RequestPresenter() }

    init {
        // Attaches in the constructor, before any view exists, so results can reach this fragment
        // as soon as a request is made; detaching waits until onDestroy, not onDestroyView.
        getPresenter().attachView(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_grammar_grade
    }

    override fun onLoadMore(data: RequestParams) {
    }

    // Requests the grade list while the loading layout is shown
    override fun loadData() {
        val requestPresenter = getPresenter()
        val params = RequestParams(null)
        // Confirms a view is attached before showLoading is called on it.
        requestPresenter.checkViewAttached()
        requestPresenter.view?.showLoading("\u8bf7\u6c42\u4e2d...", LoadStatus.LAYOUT)
        val requestBody = params.buildSignedForm()
        // Runs the request through the scheduler helper and sends the result and any error to
        // consumers bound to the presenter with the value 1; the disposable is then handed to the
        // presenter.
        val disposable = SchedulerUtil.applySchedulers(
            ApiServiceHolder.service.getVocabularyFilterOptions(requestBody),
            "RetrofitManager.service.\u2026chedulerUtils.ioToMain())"
        ).subscribe(ResponseConsumer(requestPresenter, 1), ErrorConsumer(requestPresenter, 1))
        requestPresenter.addSubscription(disposable)
    }

    override fun onRetry(data: RequestParams) {
    }

    override fun initView() {

        // Only the search action is handled and consumed; any other IME action returns false so
        // the default handling still runs.
        requireView().findViewById<EditText>(R.id.edt_input).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                when (actionId) {
                    EditorInfo.IME_ACTION_SEARCH -> {
                        KeyboardUtils.hideSoftInput(requireView().findViewById<EditText>(R.id.edt_input))
                        // An empty search goes back to the grade list
                        if (requireView().findViewById<EditText>(R.id.edt_input).text.toString().trim().isEmpty()) {
                            requireView().findViewById<RecyclerView>(R.id.rcv).setVisible(true)
                            requireView().findViewById<RecyclerView>(R.id.rcv_grammar).setVisible(false)
                            // Clears any empty or error state a previous search left on the status
                            // view.
                            statusView?.showContent()
                            showingDetail = false
                        } else {
                            requireView().findViewById<RecyclerView>(R.id.rcv).setVisible(false)
                            requireView().findViewById<RecyclerView>(R.id.rcv_grammar).setVisible(true)
                            showingDetail = true
                            val params = RequestParams(null)
                            // The token comes from the login MMKV store and falls back to an empty
                            // string when none is stored.
                            params.put(
                                "token",
                                MMKV.mmkvWithID("userLoginInfoFile").decodeString("userToken", "")
                            )
                            // Sends the trimmed text, so "  past tense " goes out as "past tense".
                            params.put(
                                "grammarContent",
                                requireView().findViewById<EditText>(R.id.edt_input).text.toString().trim()
                            )
                            getPresenter().requestGrammarDetailList(params)
                        }

                        return true
                    }
                    else -> {
                        return false
                    }
                }
            }

        })
    }


    override fun onDestroy() {
        super.onDestroy()
        getPresenter().detachView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the adapters makes the next response rebuild the RecyclerView setup against the
        // new view instead of updating rows of a view that is gone.
        gradeAdapter = null
        detailAdapter = null
    }

    fun getPresenter(): RequestPresenter {
        return presenter
    }

    override fun onLoaded(data: RequestParams) {
        when (data.getCode()) {
            "0000" -> {
                // An empty list switches the status view to its empty state, but the adapter is
                // still created or updated with the empty data.
                val dataList = data.getMapList()
                if (dataList.isEmpty()) statusView?.showEmpty() else statusView?.showContent()
                // Layout manager and decoration are set only together with a new adapter, so later
                // responses just call setList and do not stack extra decorations.
                if (gradeAdapter == null) {
                    gradeAdapter = GrammarGradeRcvAdapter(dataList).apply {
                        setOnItemClickListener(MultiClickListener(this@GrammarGradeFragment))
                    }
                    requireView().findViewById<RecyclerView>(R.id.rcv).layoutManager = LinearLayoutManager(context)
                    // Spacing comes from the dp_10 dimension, or from dpToPx(10) when the fragment
                    // has no context; first and last dividers are enabled too.
                    requireView().findViewById<RecyclerView>(R.id.rcv).addItemDecoration(LinearItemDecoration(context?.getDimenPixelSize(R.dimen.dp_10) ?: dpToPx(10)).apply {
                        showFirstDivider = true; showLastDivider = true
                    })
                    requireView().findViewById<RecyclerView>(R.id.rcv).adapter = gradeAdapter
                } else {
                    gradeAdapter?.setList(dataList)
                }
            }
            "0003" -> {
                // For this code the user is sent to log in again and the screen is left in its
                // error state.
                context?.reLogin()
                statusView?.showError()
            }
            else -> {
                // Any other code shows the server message as a toast and leaves the error state.
                ToastUtils.showShort(data.getMessage())
                statusView?.showError()
            }
        }
    }

    override fun onFailed(data: RequestParams) {
        // Handles the search results the same way onLoaded handles grades, with the same code
        // checks, but rows go into rcv_grammar with a 4 dp decoration and the detail click
        // listener.
        when (data.getCode()) {
            "0000" -> {
                val dataList = data.getMapList()
                if (dataList.isEmpty()) statusView?.showEmpty() else statusView?.showContent()
                if (detailAdapter == null) {
                    detailAdapter = GrammarDetailListRcvAdapter(dataList).apply {
                        setOnItemClickListener(DetailItemClickListener(this@GrammarGradeFragment))
                    }
                    requireView().findViewById<RecyclerView>(R.id.rcv_grammar).layoutManager = LinearLayoutManager(context)
                    requireView().findViewById<RecyclerView>(R.id.rcv_grammar).addItemDecoration(LinearItemDecoration(dpToPx(4)).apply {
                    })
                    requireView().findViewById<RecyclerView>(R.id.rcv_grammar).adapter = detailAdapter
                } else {
                    detailAdapter?.setList(dataList)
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

    override fun clearViewCache() {
    }
}
