/*
 * Lists a book's questions page by page and opens the analysis entry screen for a tapped question.
 * The book id comes from the launching intent. Each request sends a stored token, that id, the
 * current page and a page size of 30. The response comes back through onStatusChanged, which reads
 * its code. The page counter, the adapter and the refresh layout are shared between the request
 * side and the result side: the counter moves before a request and is rolled back when the request
 * fails. An AddAnalyzeEvent removes a row from the list.
 */
package com.telriro.teacher.ui.questionAnalyze.activity

import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.rx.ApiServiceHolder
import com.blankj.utilcode.util.ToastUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseWhiteStatusActivity
import com.telriro.teacher.base.bean.LoadStatus
import com.telriro.teacher.base.event.AddAnalyzeEvent
import com.telriro.teacher.ui.questionAnalyze.adapter.QuestionChoiceRcvAdapter
import com.telriro.teacher.view.LinearItemDecoration
import com.telriro.teacher.view.customView.TitleBackView
import app.helpers.MmkvParamHelper
import app.helpers.RxSchedulerHelper
import com.scwang.smart.refresh.layout.api.RefreshLayout
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import app.mvp.status.LoadStatusCallback
import t8.RequestParams
import app.request.load.LoadPresenter
import app.request.load.LoadResultConsumer
import app.util2.buildSignedForm
import app.util2.getDimenPixelSize
import app.util2.getMapList
import app.util2.getValueOrDefault
import app.util2.reLogin
import app.callback.ActivityRoute

@ActivityRoute
class QuestionChoiceActivity : BaseWhiteStatusActivity(), LoadStatusCallback {

    /**
     * Created lazily, but the init block below touches it at construction, so the view is attached
     * before any lifecycle callback runs.
     */
    private val presenter by lazy { LoadPresenter() }

    companion object {
        const val DEFAULT_FLAG = 0
    }

    init {
        presenter.attachView(this)
    }

    /**
     * Set once in initData and sent as "bookId" with every page request.
     */
    private var bookId: String? = null
    /**
     * One-based page number for the next request; refresh resets it to 1 and load-more advances it
     * before the request is sent.
     */
    private var page = 1
    /**
     * Stays null until the first page arrives; after that, later pages update this same instance
     * instead of creating a new one.
     */
    private var adapter: QuestionChoiceRcvAdapter? = null

    override fun initData() {
        bookId = intent?.getStringExtra("bookId")
        // Without a book id the list cannot be requested, so the screen shows a toast and closes.
        if (bookId.isNullOrEmpty()) {
            ToastUtils.showShort("打开异常，请重新进入!")
            finish()
        }
    }

    override fun initView() {
        findViewById<TitleBackView>(R.id.title_view).setTitle("选择题目")
    }

    override fun initListener() {
        super.initListener()
        refreshLayout?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                page = 1
                loadData(LoadStatus.REFRESH)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page is advanced before the result is known. onStatusChanged steps it back
                // if the request fails, so a retry asks for the same page again.
                page += 1
                loadData(LoadStatus.REFRESH)
            }
        })
    }

    override fun loadData() {
        loadData(LoadStatus.LAYOUT)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_question_choice
    }

    /**
     * Builds the request parameters, shows the loading state for the given status, then sends the
     * signed form on the IO-to-main schedulers. The subscription is handed to the presenter, and
     * the result is dealt with in onStatusChanged.
     */
    private fun loadData(status: LoadStatus) {
        val params =
            RequestParams(null).apply {
                MmkvParamHelper.putDecodedString(
                    "userLoginInfoFile",
                    "userToken",
                    "",
                    "mmkvWithID(USER_LOGIN_FI\u2026codeString(KEY_TOKEN, \"\")",
                    this,
                    "token"
                )
                this["bookId"] = bookId
                // The page size of 30 must match the threshold in onStatusChanged, which treats a
                // shorter page as the last one.
                this.setPage(page)
                this.setPageSize(30)
            }
        presenter.checkViewAttached()
        presenter.view?.showLoading("请求中...", status)
        presenter.model
        val requestBody = params.buildSignedForm()
        val disposable = RxSchedulerHelper.applySchedulers(
            ApiServiceHolder.service.questions(requestBody),
            "RetrofitManager.service.\u2026chedulerUtils.ioToMain())"
        ).subscribe(
            LoadResultConsumer(presenter, status, 2),
            LoadResultConsumer(presenter, status, 3),
        )
        // Kept with the presenter, which is detached in onDestroy.
        presenter.addSubscription(disposable)
    }

    /**
     * "0000" is success, "0003" starts a re-login, and any other code shows the server message.
     * For example, if a request for page 3 fails, page drops back to 2.
     */
    override fun onStatusChanged(data: RequestParams, type: LoadStatus) {
        val code = data.code
        if (code == "0000") {
            val resultList = data.getMapList()
            // Page 1 sets the empty or content state. The first time, it also builds the adapter
            // and RecyclerView; on later refreshes it only swaps in the new list.
            if (page == 1) {
                if (resultList.isNullOrEmpty()) {
                    statusView?.showEmpty()
                } else {
                    statusView?.showContent()
                }
                if (adapter == null) {
                    adapter = QuestionChoiceRcvAdapter(resultList)
                        .apply {
                            addChildClickViewIds(2131297669)
                        }
                    findViewById<RecyclerView>(R.id.rcv)?.apply {
                        layoutManager = LinearLayoutManager(this@QuestionChoiceActivity)
                        adapter = this@QuestionChoiceActivity.adapter
                        addItemDecoration(
                            LinearItemDecoration(
                                getDimenPixelSize(
                                    this@QuestionChoiceActivity,
                                    R.dimen.dp_1
                                )
                            ).apply {
                                showLastDivider = true
                            })
                        setHasFixedSize(true)
                        // A tap on the row and a tap on the registered child view both open the
                        // same detail screen.
                        this@QuestionChoiceActivity.adapter?.setOnItemClickListener { _, _, position ->
                            openAnalyzeDetail(position)
                        }
                        this@QuestionChoiceActivity.adapter?.setOnItemChildClickListener { _, _, position ->
                            openAnalyzeDetail(position)
                        }
                    }
                } else {
                    adapter?.setNewData(resultList)
                }
            } else {
                // Pages after the first are appended to the rows already shown.
                adapter?.addData(resultList)

            }

            val resultSize = resultList.size
            // A page shorter than the page size ends paging. For example, 12 rows on page 2 mark
            // no more data; exactly 30 rows finish the load and keep auto load-more on.
            if (resultSize < 30) {
                refreshLayout?.setNoMoreData(true)
            } else {
                refreshLayout?.finishLoadMore(resultSize >= 30)
                refreshLayout?.setEnableAutoLoadMore(resultSize >= 30)
            }
        } else if (code == "0003") {
            this.reLogin()
            if (page > 1) page -= 1
            // A full error page appears only for the first layout load. A failed refresh or
            // load-more keeps the rows already shown.
            if (type == LoadStatus.LAYOUT) {
                statusView?.showError()
            }
        } else {
            ToastUtils.showShort(data.message)
            if (page > 1) page -= 1
            if (type == LoadStatus.LAYOUT) {
                statusView?.showError()
            }
        }
    }

    /**
     * Reads questionId and iden from the row map, using "" when a key is missing, and starts
     * AddAnalyzeMainActivity. The row index is passed as cacheIndex.
     */
    fun openAnalyzeDetail(position: Int) {
        val map =
            this@QuestionChoiceActivity.adapter?.getItem(position)
        map?.let {
            val questionId =
                map.getValueOrDefault("questionId", "") as String
            val iden = map.getValueOrDefault("iden", "") as String
            // 跳转到录题页面
            val intent = Intent(
                this@QuestionChoiceActivity,
                AddAnalyzeMainActivity::class.java
            )
            intent.putExtra("questionId", questionId)
            intent.putExtra("iden", iden)
            intent.putExtra("cacheIndex", position)
            startActivity(intent)
        }
    }

    override fun onDeleted(data: RequestParams) {
    }

    override fun onAdded(data: RequestParams) {
    }


    override fun onRefresh(data: RequestParams) {
    }


    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    /**
     * Removes the row at the event's position. A position of -1 removes nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Suppress("unused")
    fun handleEvent(event: AddAnalyzeEvent?) {
        event?.run {
            if (position != -1) {
                adapter?.remove(position)
            }
        }

    }

}
