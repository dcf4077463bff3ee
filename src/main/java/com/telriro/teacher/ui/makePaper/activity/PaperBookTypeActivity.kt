package com.telriro.teacher.ui.makePaper.activity

import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.ToastUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseWhiteStatusActivity
import com.telriro.teacher.base.bean.LoadStatus
import com.telriro.teacher.base.event.MakePaperSuccessEvent
import com.telriro.teacher.ui.makePaper.adapter.PaperBookTypeAdapter
import com.telriro.teacher.view.LinearItemDecoration
import com.tencent.mmkv.MMKV

import consumer.PaperTypeConsumer
import consumer.PaperTypeErrorConsumer
import app.quiz.bank.QuestionBankView
import search.QuestionSearchHelper
import kotlinx.android.synthetic.main.activity_paper_book_type.*
import presenter.DataRequestPresenter
import app.rx.ApiServiceHolder
import app.helpers.SchedulerUtil
import request.RequestParams
import app.classmanager.callback.ViewEventListener as PaperTypeClickListener
import app.util2.buildSignedForm
import app.util2.getDimenPixelSize
import app.util2.getMapList
import app.util2.reLogin

/**
 * 教材试卷题目类型选择页面
 */
class PaperBookTypeActivity : BaseWhiteStatusActivity(), QuestionBankView {
    /**
     * initData sets this from the intent and falls back to "" when the extra is missing, so the
     * lateinit is set once initData has run.
     */
    lateinit var paperId:String

    private var searchHelper:QuestionSearchHelper?= null
    var adapter: PaperBookTypeAdapter? = null
    private val presenter by lazy { DataRequestPresenter() }

    init {
        presenter.attachView(this)
    }

    override fun initData(){
        paperId = intent?.getStringExtra("paperId")?:""
        // finish() does not return from this method, so loadData checks paperId again before
        // requesting.
        if (paperId.isEmpty()) {
            ToastUtils.showShort("进入异常!")
            finish()
        }
    }
    override fun initView(){
        // The helper is created only once, with null passed in place of a search view. It is
        // released in onDestroy.
        if (searchHelper === null) {
            searchHelper = QuestionSearchHelper(
                null,
                rtv_selected_question,
                this@PaperBookTypeActivity,
                paperId,
            )
        }
    }
    /**
     * MakePaperSuccessEvent(1) is sent after the default back handling, on every back press from
     * this page.
     */
    override fun onBackPressed(){
        super.onBackPressed()
        MakePaperSuccessEvent(1).sendEvent()
    }
    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
        searchHelper?.release()
    }
    override fun getLayoutId() = R.layout.activity_paper_book_type
    override fun loadData() {
        // The request is skipped when no paperId arrived, to match the finish() in initData.
        if (paperId.isEmpty()) return
        val params = RequestParams(null)
        val token: String = MMKV.mmkvWithID("userLoginInfoFile").decodeString("userToken","") ?: ""
        params.add("token", token)
        params.add("paperId", paperId)
        presenter.checkViewAttached()
        presenter.view?.showLoading("请求中...", LoadStatus.LAYOUT)
        // 结果交由 onRequestSuccess 处理
        val disposable = ApiServiceHolder.service.getLevels(params.buildSignedForm())
            .compose(SchedulerUtil.ioToMain())
            .subscribe(PaperTypeConsumer(presenter), PaperTypeErrorConsumer(presenter))
        // The subscription is handed to the presenter instead of being kept in a field here.
        presenter.addSubscription(disposable)
    }
    override fun onRequestSuccess(data: RequestParams) {
        // "0003" is handled as an expired token. Any other code except "0000" shows the server
        // message and leaves the list as it was.
        when(data.getCode()){
            "0000" ->{
                val resultList = data.getMapList()
                when{
                    resultList.isEmpty() ->{
                        statusView?.showEmpty()
                    }
                    else ->{
                        statusView?.showContent()
                    }
                }
                when {
                    // The first successful result builds the adapter and sets up the RecyclerView.
                    // Later results only replace the data.
                    adapter === null -> {
                        adapter = PaperBookTypeAdapter(resultList).apply {
                            setOnItemClickListener(PaperTypeClickListener(this@PaperBookTypeActivity))
                        }
                        rcv.layoutManager = LinearLayoutManager(this@PaperBookTypeActivity)
                        rcv.setHasFixedSize(true)
                        rcv.addItemDecoration(LinearItemDecoration(this@PaperBookTypeActivity.getDimenPixelSize(R.dimen.height_divider)).also {
                            it.showLastDivider = true
                        })
                        rcv.adapter = adapter
                    }
                    else -> {
                        adapter?.setList(resultList)
                    }
                }
            }
            "0003" ->{
                this@PaperBookTypeActivity.reLogin()
                statusView?.showError()
            }
            else ->{
                ToastUtils.showShort(data.getMessage())
                statusView?.showError()
            }
        }
    }

    override fun onRequestResponse(data: RequestParams) {
    }
}
