/*
 * Loads every question of one paper and shows them as a preview list. loadData sends the token and
 * paperId to selectPaperDetail and subscribes with consumers built on the StatsPresenter.
 * showDetail turns the reply into flat rows. A material group becomes a type-2 row followed by its
 * questions as type-1 rows, and every other entry becomes one type-1 row. Each question is
 * numbered from one running counter, index. The rows then build the adapter once, or replace its
 * data on later replies.
 */
package com.telriro.teacher.ui.makePaper.activity

import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.ToastUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseWhiteStatusActivity
import com.telriro.teacher.base.MyApplication
import com.telriro.teacher.base.bean.LoadStatus
import com.telriro.teacher.ui.makePaper.adapter.PaperBookQuestionDetailRcvAdapter
import com.telriro.teacher.view.LinearItemDecoration
import com.tencent.mmkv.MMKV

import consumer.PaperPreviewConsumer
import consumer.PaperPreviewErrorConsumer
import app.quiz.bank.QuestionDetailView
import kotlinx.android.synthetic.main.activity_paper_detail_preview.*
import presenter.StatsPresenter
import app.rx.ApiServiceHolder
import app.helpers.SchedulerUtil
import request.RequestParams
import request.add
import app.util2.buildSignedForm
import app.util2.getDimenPixelSize
import app.util2.getMapList
import app.util2.getValueOrDefault as getOrEmpty
import app.util2.reLogin

/**
 * 试卷预览页
 */
class PaperDetailPreviewActivity : BaseWhiteStatusActivity(),QuestionDetailView{
    private var paperId:String?= null
    private var paperName:String?= null
    /**
     * The running question number is reset to 0 on each successful reply, so the first question is
     * numbered 1.
     */
    private var index = 0//题号
    private var adapter: PaperBookQuestionDetailRcvAdapter? = null
    private val presenter by lazy { StatsPresenter() }

    init {
        presenter.attachView(this)
    }

    override fun initData() {
        intent?.run {
            paperId = getStringExtra("paperId")
            paperName = getStringExtra("paperName")
        }
    }
    override fun initView() {
        title_view?.setTitle(paperName?.let { "预览“$it”" } ?: "预览")
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }
    override fun loadData() {
        val params = RequestParams(null)
        val token: String = MMKV.mmkvWithID("userLoginInfoFile").decodeString("userToken","") ?: ""
        params.add("token", token)
        params.add("paperId", paperId)
        presenter.checkViewAttached()
        presenter.view?.showLoading("请求中...",LoadStatus.LAYOUT)
        // 结果交由 onDetailResponse 处理
        val disposable = ApiServiceHolder.service.selectPaperDetail(params.buildSignedForm())
            .compose(SchedulerUtil.ioToMain())
            .subscribe(PaperPreviewConsumer(presenter), PaperPreviewErrorConsumer(presenter))
        presenter.addSubscription(disposable)
    }
    override fun getLayoutId() = R.layout.activity_paper_detail_preview

    override fun showDetail(data: RequestParams) {
        when(data.getCode()){
            "0000" ->{
                index = 0
                val resultList = ArrayList <HashMap < String, Any>>()
                data.getMapList().forEach {
                    when{
                        // An entry that has a "questions" key is a material group, and its
                        // questions follow the material row.
                        it.containsKey("questions") ->{
                            //添加 材料题
                            val empty =(it.getOrEmpty("content", "").isBlank() && it.getOrEmpty("path", "").isBlank())
                            if (!empty) {
                                resultList.add(
                                    hashMapOf(
                                        "type" to 2,
                                        "content" to it.getOrEmpty("content", ""),
                                        "no" to it.getOrEmpty("no", ""),
                                        "path" to it.getOrEmpty("path", ""),
                                    )
                                )
                            }
                            //添加 答题
                            (it["questions"] as? List<Map<String,Any>>)?.forEachIndexed { _, map ->
                                index ++
                                resultList.add(HashMap<String,Any>().apply {
                                    // Each question map is copied first, so the type and index set
                                    // afterwards override any keys of the same name that came from
                                    // the server.
                                    putAll(map)
                                    set("type", 1)
                                    set("index", index.toString())
                                })
                            }
                        }
                        else ->{
                            // A plain entry takes the next number in the same sequence. For
                            // example, the entries [plain, group with content and questions q1 and
                            // q2, plain] produce rows numbered 1, an unnumbered material row, then
                            // 2, 3 and 4.
                            index ++
                            resultList.add(HashMap<String,Any>(it).apply {
                                set("index", index.toString())
                                set("type", 1)
                            })
                        }
                    }
                }
                when {
                    resultList.isEmpty() ->{
                        statusView?.showEmpty()
                    }
                    else ->{
                        statusView?.showContent()
                    }
                }
                when {
                    adapter === null -> {
                        adapter = PaperBookQuestionDetailRcvAdapter(resultList,true)
                        // The layout manager is built from the application context rather than
                        // from this activity.
                        rcv.layoutManager = LinearLayoutManager(MyApplication.getAppContext())
                        rcv.addItemDecoration(LinearItemDecoration(this@PaperDetailPreviewActivity.getDimenPixelSize(R.dimen.margin_common)))
                        rcv.adapter = adapter
                        // The whole paper arrives in one reply, so load-more is marked as finished
                        // once the list is first built.
                        refreshLayout?.setNoMoreData(true)
                    }
                    else -> {
                        // On a later reply only the rows are replaced, and no second divider is
                        // added.
                        adapter?.setList(resultList)
                    }
                }
            }
            "0003"->{
                // Code "0003" starts a new login and shows the error state; any other failure code
                // also shows the server message as a toast.
                this@PaperDetailPreviewActivity.reLogin()
                statusView?.showError()
            }
            else ->{
                ToastUtils.showShort(data.getMessage())
                statusView?.showError()
            }
        }
    }

}
