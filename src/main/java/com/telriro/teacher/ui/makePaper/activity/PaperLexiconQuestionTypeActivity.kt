/*
 * Lists the question types of one lexicon for a given paper type, reading the ids, title and type
 * from the launching intent. loadData sends a signed form with the stored user token, lexicon id
 * and paper type to selectPapersByLevelId. It subscribes two QuestionLoadCallback instances for
 * success and error, and onResult then acts on the response code. On a success code, onResult
 * fills or refreshes the adapter and sets the empty or content state. The presenter is attached at
 * construction and detached in onDestroy, along with the search helper's release.
 */
package com.telriro.teacher.ui.makePaper.activity

import androidx.recyclerview.widget.LinearLayoutManager
import app.rx.ApiServiceHolder
import app.classmanager.callback.ActivityClickListener
import com.blankj.utilcode.util.ToastUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseWhiteStatusActivity
import com.telriro.teacher.base.MyApplication
import com.telriro.teacher.base.bean.LoadStatus
import com.telriro.teacher.ui.makePaper.adapter.LexiconQuestionsTypeListAdapter
import com.telriro.teacher.view.LinearItemDecoration
import com.tencent.mmkv.MMKV
import kotlinx.android.synthetic.main.activity_paperlexiondetail.*
import net.RequestParams
import app.quiz.bank.QuestionListView
import app.quiz.bank.QuestionLoadCallback
import app.quiz.bank.QuestionPresenter
import app.helpers.SchedulerUtil
import search.QuestionSearchHelper
import app.util2.buildSignedForm
import app.util2.getDimenPixelSize
import app.util2.getMapList
import app.util2.reLogin
import java.util.Objects

class PaperLexiconQuestionTypeActivity :
    BaseWhiteStatusActivity(),
        QuestionListView{
    companion object{
        const val DEFAULT_FLAG = 0
    }
    //适配器
    var adapter: LexiconQuestionsTypeListAdapter? = null
    var paperId: String? = null
    var lexiconId: String? = null
    var titleName: String? = null
    /**
     * Starts at 1 and is replaced by the "type" extra, which also defaults to 1. It is sent to the
     * server and handed to the adapter.
     */
    private var paperType:Int = 1
    private var searchHelper: QuestionSearchHelper? = null

    private val presenter by lazy { QuestionPresenter() }
    override fun getLayoutId(): Int=R.layout.activity_paperlexiondetail
    init {
        presenter.attachView(this)
    }

    override fun onResult(data: RequestParams) {
        // Response codes: "0000" carries the list, "0003" sends the user to log in again and shows
        // the error state, and any other code toasts the server message and shows the error state.
        when (data.getCode()) {
            "0000" -> {
                val list = data.getMapList()
                // An empty result only changes the status view; the adapter is still created or
                // given the empty list.
                if (list.isEmpty()) {
                    statusView?.showEmpty()
                } else {
                    statusView?.showContent()
                }
                // The adapter, layout manager and decoration are set up on the first success only.
                // Later successes replace the list, so dividers are not added twice.
                if (adapter == null) {
                    adapter = LexiconQuestionsTypeListAdapter(list,paperType).apply {
                        // The adapter also receives paperType, so each row is built knowing which
                        // paper type was requested.
                        setOnItemClickListener(ActivityClickListener(this@PaperLexiconQuestionTypeActivity))
                    }
                    rcv.layoutManager = LinearLayoutManager(this)
                    rcv.addItemDecoration(LinearItemDecoration(getDimenPixelSize(this, R.dimen.dp_2)).apply { showFirstDivider = true })
                    rcv.adapter = adapter
                } else {
                    adapter?.setList(list)
                }
            }
            "0003" -> {
                this.reLogin()
                statusView?.showError()
            }
            else -> {
                ToastUtils.showShort(data.getMessage())
                statusView?.showError()
            }
        }
    }

    override fun initData() {
        val intent = intent
        intent?.let {
            paperId = intent.getStringExtra("paperId")
            lexiconId = intent.getStringExtra("lexiconId")
            titleName = intent.getStringExtra("titleName")
            // paperType keeps the value 1 when the intent carries no "type" extra.
            paperType = intent.getIntExtra("type",1)
        }
    }

    override fun initView() {
        ll_parent.setBackgroundColor(MyApplication.getAppContext().resources.getColor(com.tencent.qcloud.tuicore.R.color.white))
        // The fallback title works as in the category screen, but a non-empty titleName is shown
        // as-is, without a suffix.
        if (titleName.isNullOrEmpty()){
            tv_title.text = when(lexiconId){
                getString(R.string.lexiconID_1) -> "N1考题"
                getString(R.string.lexiconID_2) -> "N2考题"
                getString(R.string.lexiconID_5) -> "高考日语考题"
                else ->""
            }
        }else{
            tv_title.text = titleName
        }
        smartRefreshLayout?.setEnableRefresh(false)
        smartRefreshLayout?.setEnableLoadMore(false)
        smartRefreshLayout?.setEnableOverScrollDrag(true)
        rcv.setPadding(0, getDimenPixelSize(this, R.dimen.dp_2), 0, 0)
        rcv.clipToPadding = false
        if (searchHelper == null) {
            // Unlike the category screen, the helper also receives the lexicon id and title.
            searchHelper = QuestionSearchHelper(rtv_search, rtv_selected_question, this, paperId, lexiconId = lexiconId, titleName = titleName)
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
        searchHelper?.release()
    }

    override fun loadData() {
        // The token comes from the "userLoginInfoFile" MMKV store under "userToken", with a
        // default when it is missing. The lexicon id and paper type select which question types
        // come back.
        val params = RequestParams(null).apply {
            put("token", MMKV.mmkvWithID("userLoginInfoFile").decodeString("userToken", ""))
            put("lexiconId", lexiconId)
            put("paperType", paperType)
        }
        // The same status value goes to the loading call and to both callbacks.
        val status = LoadStatus.LAYOUT
        presenter.apply {
            checkViewAttached()
            view?.showLoading("请求中...", status)
            val model = lazyFactory.value
            // Converts the collected params into the signed request body sent to the service.
            val requestBody = params.buildSignedForm()
            Objects.requireNonNull(model)
            //分别处理返回结果和错误
            val disposable = ApiServiceHolder.service.selectPapersByLevelId(requestBody)
                .compose(SchedulerUtil.ioToMain())
                .subscribe(QuestionLoadCallback(this, status, 0), QuestionLoadCallback(this, status, 1))
            // The subscription is registered with the presenter rather than kept by the activity.
            addSubscription(disposable)
        }
}

    override fun showList(data: List<MutableMap<String, Any?>>) {


    }

}
