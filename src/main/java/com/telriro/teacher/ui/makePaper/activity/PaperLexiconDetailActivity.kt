/*
 * Shows a paper's question categories in a list, reading the paper id, lexicon id and title from
 * the launching intent. initData fills those fields, and initView uses them to set the title and
 * create the search helper. loadData starts an Rx load through the presenter, and showList turns
 * the delivered rows into the list or an empty state. The presenter is attached when the activity
 * is constructed and detached in onDestroy, together with the search helper's release.
 */
package com.telriro.teacher.ui.makePaper.activity

import androidx.recyclerview.widget.LinearLayoutManager
import app.classmanager.callback.ViewActionHandler
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseWhiteStatusActivity
import com.telriro.teacher.base.MyApplication
import com.telriro.teacher.base.bean.LoadStatus
import com.telriro.teacher.ui.makePaper.adapter.JLPTTypeSelectRcvAdapter
import com.telriro.teacher.view.LinearItemDecoration
import consumer.LoadErrorConsumer
import app.consumer.LoadResultConsumer
import io.reactivex.Observable
import kotlinx.android.synthetic.main.activity_paperlexiondetail.*
import net.RequestParams
import app.quiz.bank.QuestionCategoryLoader
import app.quiz.bank.QuestionListView
import app.quiz.bank.QuestionPresenter
import app.helpers.SchedulerUtil
import search.QuestionSearchHelper
import app.util2.getDimenPixelSize
import java.util.Objects

class PaperLexiconDetailActivity :
    BaseWhiteStatusActivity(),
        QuestionListView
{
    companion object{
        const val DEFAULT_FLAG = 0
    }
    //适配器
    var adapter: JLPTTypeSelectRcvAdapter? = null
    var paperId: String? = null
    var lexiconId: String? = null
    var titleName: String? = null
    private var searchHelper: QuestionSearchHelper? = null

    // Lazy, but the init block below reads it during construction, so the presenter exists and is
    // attached before any lifecycle callback runs.
    private val presenter by lazy { QuestionPresenter() }

    override fun getLayoutId(): Int=R.layout.activity_paperlexiondetail
    // Attaching here pairs with detachView in onDestroy, so the presenter holds this view for the
    // activity's whole lifetime.
    init {
        presenter.attachView(this)
    }

    override fun onResult(data: RequestParams) {
    }

    override fun initData() {
        val intent = intent
        // A missing extra leaves its field null, and a null or empty titleName falls through to
        // the lexicon-based title in initView.
        intent?.let {
            paperId = intent.getStringExtra("paperId")
            lexiconId = intent.getStringExtra("lexiconId")
            titleName = intent.getStringExtra("titleName")
        }
    }

    override fun initView() {
        ll_parent.setBackgroundColor(MyApplication.getAppContext().resources.getColor(com.tencent.qcloud.tuicore.R.color.white))
        // Example: with no titleName and a lexiconId equal to the lexiconID_2 string, the title
        // becomes "N2考题". An unmatched or null id gives an empty title, and a titleName "X" gives
        // "X考题".
        if (titleName.isNullOrEmpty()){
            tv_title.text = when(lexiconId){
                    getString(R.string.lexiconID_1) -> "N1考题"
                getString(R.string.lexiconID_2) -> "N2考题"
                getString(R.string.lexiconID_5) -> "高考日语考题"
                else ->""
            }
        }else{
            tv_title.text = titleName+"考题"
        }
        // Pull-to-refresh and load-more are both off, so the list is loaded once per loadData call
        // while overscroll bounce stays on.
        smartRefreshLayout?.setEnableRefresh(false)
        smartRefreshLayout?.setEnableLoadMore(false)
        smartRefreshLayout?.setEnableOverScrollDrag(true)
        // The top padding, with clipToPadding turned off, leaves a small gap above the first item
        // that scrolls away with the content.
        rcv.setPadding(0, getDimenPixelSize(this, R.dimen.dp_2), 0, 0)
        rcv.clipToPadding = false
        // The guard keeps a single helper even if initView runs again.
        if (searchHelper == null) {
            searchHelper = QuestionSearchHelper(rtv_search, rtv_selected_question, this, paperId)
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
        searchHelper?.release()
    }

    // Shows the layout-level loading state, then builds the observable from
    // QuestionCategoryLoader, runs it off the main thread and delivers results and errors to
    // separate consumers built around the presenter.
    override fun loadData() {
        presenter.apply {
            checkViewAttached()
            view?.showLoading("请求中...", LoadStatus.LAYOUT)
            Objects.requireNonNull(lazyFactory.value)
            //分别处理返回结果和错误
            val disposable = Observable.create(QuestionCategoryLoader)
                .compose(SchedulerUtil.ioToMain())
                .subscribe(LoadResultConsumer(this), LoadErrorConsumer(this))
            // The subscription is registered with the presenter rather than kept by the activity.
            addSubscription(disposable)
        }
    }

    override fun showList(data: List<MutableMap<String, Any?>>) {
        // An empty list only switches the status view; the adapter below is still created or
        // updated, so later data reuses it.
        if (data.isEmpty()) {
            statusView?.showEmpty()
        } else {
            statusView?.showContent()
        }
        // The first call sets up the adapter, layout manager and divider decoration. Later calls
        // only swap the data, so decorations do not stack up on repeated loads.
        if (adapter == null) {
            adapter = JLPTTypeSelectRcvAdapter(data).also {it.setOnItemClickListener(ViewActionHandler(this)) }
            rcv.layoutManager = LinearLayoutManager(this)
            rcv.addItemDecoration(LinearItemDecoration(getDimenPixelSize(this, R.dimen.dp_10)).apply { showFirstDivider = true })
            rcv.adapter = adapter
        } else {
            adapter?.setList(data)
        }
    }


}
