/*
 * Shows one question, or one question group, of a paper, and lets the teacher add it to the paper
 * or remove it. loadData asks for the detail and sends the reply to showSummary, which fills the
 * list and sets the add button's state. Tapping the button sends either a delete request, handled
 * by showProgress, or an add request, handled by hideProgress. Both handlers flip the button,
 * store the returned question count in the disk cache under the paper id, and post an
 * UpdateQuestionCountEvent. Every request is tracked by the presenter, which is detached in
 * onDestroy.
 */
package com.telriro.teacher.ui.makePaper.activity

import android.view.Gravity
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.CacheDiskStaticUtils
import app.export.ClickGuard
import com.blankj.utilcode.util.ToastUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseWhiteStatusActivity
import com.telriro.teacher.base.MyApplication
import com.telriro.teacher.base.bean.LoadStatus
import com.telriro.teacher.base.event.UpdateQuestionCountEvent
import com.telriro.teacher.ui.makePaper.adapter.PaperBookQuestionDetailRcvAdapter
import com.telriro.teacher.view.LinearItemDecoration
import com.tencent.mmkv.MMKV
import app.quiz.bank.QuestionSummaryView
import kotlinx.android.synthetic.main.activity_paper_question_detail.*
import net.nightwhistler.htmlspanner.HtmlSpanner
import app.rx.ApiServiceHolder
import app.helpers.SchedulerUtil
import params.RequestParams
import presenter.ConfigPresenter
import search.QuestionSearchHelper
import app.util2.buildSignedForm
import app.util2.getDimenPixelSize
import app.util2.reLogin

/**
 * Description 题目详情
 */
class PaperQuestionDetailActivity : BaseWhiteStatusActivity(), QuestionSummaryView, View.OnClickListener {
    /**
     * Created lazily, but the init block below touches it, so it exists and has this activity
     * attached from construction on.
     */
    private val presenter by lazy { ConfigPresenter() }
    private var adapter: PaperBookQuestionDetailRcvAdapter? = null
    private var paperId: String? = null
    private var questionId: String? = null
    private var titleName: String? = null
    /**
     * Sent as "questionType" by the add and delete requests but as "type" by the detail request.
     */
    private var questionType = 0
    /**
     * Stays -1 when the caller passed no position; a successful removal then keeps the screen open
     * instead of finishing it.
     */
    private var position = -1
    /**
     * Built only once, in initView, and released in onDestroy.
     */
    private var searchHelper:QuestionSearchHelper? = null
    init {
        presenter.attachView(this)
    }

    /**
     * Runs before initView and loadData use these fields; any missing string extra stays null and
     * is sent that way.
     */
    override fun initData() {
        intent?.let {
            paperId = it.getStringExtra("paperId")
            questionId = it.getStringExtra("questionId")
            titleName = it.getStringExtra("titleName")
            questionType = it.getIntExtra("type",0)
            position = it.getIntExtra("position",-1)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_paper_question_detail

    /**
     * Title text is parsed as HTML, so markup in titleName is rendered as spans.
     */
    override fun initView() {
        title_view?.titleView?.gravity = Gravity.LEFT or Gravity.CENTER_VERTICAL
        title_view?.setTitle(HtmlSpanner().fromHtml(titleName ?: "题目详情"))

        if(searchHelper == null)
            searchHelper = QuestionSearchHelper(
                rtv_search, rtv_selected_question, this,paperId, titleName = titleName
            )
    }

    /**
     * Only the add button is handled; its isSelected state, set from the server replies, decides
     * whether the tap removes or adds.
     */
    override fun onClick(v: View?) {
        if (v != null && v.id == R.id.ll_add) {
            // 800ms 内的重复点击不处理
            val currentTime = System.currentTimeMillis()
            // The timestamp is shared through ClickGuard, so taps on other screens using it also
            // count. It is updated even when a tap is rejected: taps at 0, 500 and 1000 ms accept
            // only the first, because each gap is 500 ms.
            val isClickValid = currentTime - ClickGuard.lastClickTime >= 800L
            ClickGuard.lastClickTime = currentTime
            if (isClickValid) {
                // Selected means the question is already in the paper, so this branch removes it.
                if (v.isSelected){
                    val params = RequestParams(null)
                    params.put("paperId", paperId)
                    params.put("questionId", questionId)
                    params.put("questionType", questionType)
                    val token: String = MMKV.mmkvWithID("userLoginInfoFile").decodeString("userToken", "") ?: ""
                    params.put("token", token)
                    presenter.checkViewAttached()
                    presenter.view?.showLoading("请求中...")
                    // All parameters, the token included, must be put before signing, or they are
                    // left out of the signed form.
                    val requestBody = params.buildSignedForm()
                    // Delete replies go to showProgress, which is used here as the removal
                    // handler.
                    val disposable = ApiServiceHolder.service.paperDelQuestion(requestBody)
                        .compose(SchedulerUtil.ioToMain())
                        .subscribe({ presenter.view?.showProgress(it) }, {
                            it.printStackTrace()
                            presenter.view?.setLoadStatus()
                        })
                    // Registered with the presenter so the subscription can be disposed along with
                    // it.
                    presenter.addSubscription(disposable)
                } else {
                    val params = RequestParams(null)
                    params.put("paperId", paperId)
                    params.put("questionId", questionId)
                    params.put("questionType", questionType)
                    val token: String = MMKV.mmkvWithID("userLoginInfoFile").decodeString("userToken", "") ?: ""
                    params.put("token", token)
                    presenter.checkViewAttached()
                    presenter.view?.showLoading("请求中...")
                    val requestBody = params.buildSignedForm()
                    // Add replies go to hideProgress, which is used here as the add handler.
                    val disposable = ApiServiceHolder.service.paperAddQuestion(requestBody)
                        .compose(SchedulerUtil.ioToMain())
                        .subscribe({ presenter.view?.hideProgress(it) }, {
                            it.printStackTrace()
                            presenter.view?.setLoadStatus()
                        })
                    presenter.addSubscription(disposable)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
        searchHelper?.release()
    }
    override fun initListener() {
        super.initListener()
        ll_add.setOnClickListener(this)
    }
    /**
     * Shows a full-layout loading state; a network error switches statusView to its error page
     * instead of the loading dialog path used by the button.
     */
    override fun loadData() {
        val params = RequestParams(null)
        val token: String = MMKV.mmkvWithID("userLoginInfoFile").decodeString("userToken", "") ?: ""
        params.put("token", token)
        params.put("paperId", paperId)
        params.put("questionId", questionId)
        params.put("type", questionType)
        presenter.checkViewAttached()
        presenter.view?.showLoading("请求中...", LoadStatus.LAYOUT)
        val requestBody = params.buildSignedForm()
        val disposable = ApiServiceHolder.service.selectPaperQuestionDetail(requestBody)
            .compose(SchedulerUtil.ioToMain())
            .subscribe({ presenter.view?.showSummary(it) }, {
                it.printStackTrace()
                statusView?.showError()
            })
        presenter.addSubscription(disposable)
    }

    /**
     * Code "0000" is success, "0003" sends the user to log in again, and any other code shows the
     * server message and the error page.
     */
    override fun showSummary(result: RequestParams) {
        when (result.getCode()) {
            "0000" -> {
                // A "selected" value of "0" marks the question as already added; a missing field
                // defaults to "1", so the button then offers to add.
                val isSelected = result.outPojoWithDef("selected","1") == "0"
                if (isSelected) {
                    ll_add.isSelected = true
                    tv_add.text = "取消添加"
                } else {
                    ll_add.isSelected = false
                    tv_add.text = "添加到已选"
                }
                val result1: MutableList<MutableMap<String, Any>> = arrayListOf()
                // A non-empty groupQuestionId marks a question group; otherwise the reply itself
                // is the single question.
                val groupQuestionId = result.outPojoWithDef("groupQuestionId","")
                if (groupQuestionId.isNotEmpty()) {
                    // 题组：先放题干，再放各小题
                    result1.add(hashMapOf<String, Any>().apply {
                        put("type", 2)
                        put("content", result.outPojoWithDef("content", ""))
                        put("no",groupQuestionId)
                        put("imagePath",result.outPojoWithDef("path",""))
                    })
                    val questions = result.getObject("questions")
                    if (questions is List<*>){
                        for (question in questions) {
                            // Each entry is copied into a new map before "type" is set, so the
                            // reply's own maps are not changed.
                            val questionMap = question as Map<String, Any>
                            result1.add(HashMap<String, Any>().apply {
                                putAll(questionMap)
                                put("type", 1)
                            })
                        }
                    }
                } else {
                    (result.outPojoWhole() as HashMap<String, Any>).apply {
                        put("type",1)
                        result1.add(this)
                    }
                }
                if (result1.isEmpty()) {
                    statusView?.showEmpty()
                } else {
                    statusView?.showContent()
                }
                // The layout manager and divider are added only on first load, so a reload through
                // setList does not stack another decoration.
                if (adapter == null) {
                    adapter = PaperBookQuestionDetailRcvAdapter(
                        result1,
                        false
                    )
                    rcv.layoutManager = LinearLayoutManager(MyApplication.getAppContext())
                    rcv.addItemDecoration(LinearItemDecoration(getDimenPixelSize(R.dimen.dp_4)))
                    rcv.adapter = adapter
                } else {
                    adapter!!.setList(result1)
                }
            }
            "0003" -> {
                // The error page is also shown, so the screen is not left on its loading state.
                reLogin()
                statusView?.showError()
            }
            else -> {
                ToastUtils.showShort(result.getMessage())
                statusView?.showError()
            }
        }

    }

    /**
     * Handles the reply to the delete request.
     */
    override fun showProgress(result: RequestParams) {
        when (result.getCode()) {
            "0000" -> {
                ToastUtils.showShort("已取消选择")
                ll_add.isSelected = false
                tv_add.text = "添加到已选"
                // "-1" stands for a missing count; the cache and the event are then skipped, and
                // they are also skipped when paperId is null.
                val questionCount = result.outPojoWithDef("questionCount", "-1")
                if (questionCount != "-1") {
                    paperId?.run {
                        // The same key is written after an add, so it always holds the latest
                        // count for this paper.
                        CacheDiskStaticUtils.put("key_cache_paper_question_count_$this",questionCount)
                        UpdateQuestionCountEvent(count = questionCount, position = position).sendEvent()
                    }
                }
                // Closes the detail screen only when it was opened with a list position, the same
                // position sent with the event.
                if (position != -1) finish()
            }
            "0003" -> {
                reLogin()
            }
            else -> ToastUtils.showShort(result.getMessage())
        }
    }

    /**
     * Handles the reply to the add request; unlike removal it never finishes the screen.
     */
    override fun hideProgress(result: RequestParams) {
        when (result.getCode()) {
            "0000" -> {
                ToastUtils.showShort("添加成功!")
                ll_add.isSelected = true
                tv_add.text = "取消添加"
                val questionCount = result.outPojoWithDef("questionCount", "-1")
                if (questionCount != "-1") {
                    paperId?.run {
                        CacheDiskStaticUtils.put("key_cache_paper_question_count_$this",questionCount)
                        // No position is passed here, unlike the removal event.
                        UpdateQuestionCountEvent(count = questionCount).sendEvent()
                    }
                }
            }
            "0003" -> {
                reLogin()
            }
            else -> ToastUtils.showShort(result.getMessage())
        }
    }
}
