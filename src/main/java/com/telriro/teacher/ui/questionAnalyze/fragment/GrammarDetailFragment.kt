/*
 * Shows one grammar point's detail text and, when it has one, a video area. newInstance stores
 * four ids as arguments, and onCreate reads them back. The presenter is attached in onViewCreated.
 * shouldLoadOnResume builds a request from the ids, shows loading and subscribes to
 * getGrammarDetail, with DetailResultConsumer and DetailErrorConsumer bound to the presenter.
 * onLoadMore handles the reply: on "0000" it fills five text views, stores videoPath and content,
 * and shows the video area only when a path exists. The video player is paused in onPause and
 * released when the view or the fragment is destroyed.
 */
package com.telriro.teacher.ui.questionAnalyze.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.classic.common.MultipleStatusView
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseFragment
import com.telriro.teacher.base.bean.LoadStatus
import com.waiyu.sakura.view.customView.rc_relativeLayout.RCRelativeLayout
import com.xiao.nicevideoplayer.NiceVideoPlayer
import app.helpers.MmkvStringReader
import app.helpers.SchedulerUtil
import app.mvp.status.RetryCallback
import app.presenter2.BundleBuilder
import app.presenter2.ClickDispatcher
import app.request.load.RequestPresenter
import consumer.DetailResultConsumer
import consumer.DetailErrorConsumer
import app.rx.ApiServiceHolder
import app.util2.buildSignedForm
import app.util2.reLogin
import app.util2.setVisible
import io.reactivex.internal.functions.Functions
import request.RequestParams

class GrammarDetailFragment : BaseFragment(),RetryCallback {


    /**
     * Unlike the list fragments, this presenter is attached in onViewCreated rather than at
     * construction.
     */
    private val presenterLazy = lazy { RequestPresenter() }
    var lexiconId : String? = null
    var typeId : String? = null
    var grammarId : String? = null
    private var questionId : String? = null
    var videoPath : String? = null
    /**
     * Set only by a "0000" reply; buildRequestParams sends it and it stays null before then.
     */
    private var content : String? = null


    private val presenter: RequestPresenter
        get() = presenterLazy.value


    override fun getLayoutId(): Int = R.layout.fragment_grammar_detail


    companion object {
        const val DEFAULT_STATE = 0

        @JvmStatic
        fun newInstance(lexiconId: String?, typeId: String?, grammarId :String?, questionId:String?) =
            GrammarDetailFragment().apply {
                // Two ids go through BundleBuilder.of and the other two are put on the resulting
                // bundle; onCreate reads all four under these same keys, so the keys must stay in
                // step.
                arguments = BundleBuilder.of(
                    "lexiconId", lexiconId,
                        "typeId", typeId)
                arguments?.putString("grammarId",grammarId)
                arguments?.putString("questionId",questionId)
            }


    }


    override fun initView() {
        //初始化状态视图
        statusView = view?.findViewById<MultipleStatusView>(R.id.layoutStatusView)?.apply {
            // The status view starts on the empty page until a reply switches it to content or
            // error.
            showEmpty()
        }
        // Taps on the play icon go to a ClickDispatcher that holds this fragment.
        requireView().findViewById<ImageView>(R.id.iv_video_play).setOnClickListener(ClickDispatcher(this))
    }

    override fun shouldLoadOnResume(): Boolean {
        if (TextUtils.isEmpty("")){
            val baseRequestParams = RequestParams(null)
            MmkvStringReader.readInto("userLoginInfoFile","userToken","","mmkvWithID(USER_LOGIN_FI\u2026codeString(KEY_TOKEN, \"\")",baseRequestParams,"token")
            // The four ids come from onCreate and can be null when the arguments lacked a key.
            baseRequestParams.put("lexiconId",lexiconId)
            baseRequestParams.put("typeId",typeId)
            baseRequestParams.put("grammarId",grammarId)
            baseRequestParams.put("questionId",questionId)
            val requestPresenter = presenter
            // Confirms a view is attached before loading is shown through requestPresenter.view.
            requestPresenter.checkViewAttached()
            requestPresenter.view?.showLoading("\u8bf7\u6c42\u4e2d...", LoadStatus.LAYOUT)
            requestPresenter.model
            val requestBody = baseRequestParams.buildSignedForm()
            // The disposable is added to the presenter's subscriptions; the empty action and
            // consumer fill the complete and subscribe slots of subscribe.
            val disposable = SchedulerUtil.applySchedulers(ApiServiceHolder.service.getGrammarDetail(requestBody), "RetrofitManager.service.\u2026chedulerUtils.ioToMain())")
                .subscribe(DetailResultConsumer(requestPresenter), DetailErrorConsumer(requestPresenter), Functions.EMPTY_ACTION, Functions.emptyConsumer())
            requestPresenter.addSubscription(disposable)
        }else onLoadMore(RequestParams(""))
        // The method returns true on every path.
        return true
    }

    override fun loadData() {
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With null arguments all four ids stay null.
        arguments?.let {
            lexiconId = it.getString("lexiconId")
            typeId = it.getString("typeId")
            grammarId = it.getString("grammarId")
            questionId = it.getString("questionId")

        }
    }


    /**
     * Every value may be null, and content stays null until a successful reply has been handled.
     */
    fun buildRequestParams() : HashMap<String,Any?>{
        val map = HashMap<String,Any?>()
        map["grammarId"] = grammarId
        map["content"] = content
        map["lexiconId"] = lexiconId
        map["typeId"] = typeId
        return map
    }

    override fun onLoaded(data: RequestParams) {

    }

    override fun onLoadMore(data: RequestParams) {
        when(data.code){
            "0000"->{
                statusView?.showContent()
                // A missing field shows as an empty string rather than failing.
                requireView().findViewById<TextView>(R.id.tv_grammar_desc).text = data.getString("content","")
                requireView().findViewById<TextView>(R.id.tv_carryon).text = data.getString("follow","")
                requireView().findViewById<TextView>(R.id.tv_commentary).text = data.getString("explain","")
                requireView().findViewById<TextView>(R.id.tv_herewith).text = data.getString("example","")
                requireView().findViewById<TextView>(R.id.tv_attention_point).text = data.getString("takeCare","")
                videoPath = data.getString("videoPath","")
                content = data.getString("content","")
                // The cover image and the video container both test the same path, so an empty
                // path leaves the video area hidden.
                if (!videoPath.isNullOrEmpty()){
                view?.findViewById<ImageView>(R.id.iv_bg_cover)?.setImageResource(2131558438)
                view?.findViewById<ImageView>(R.id.iv_bg_cover)?.setVisible(true)
            }
                view?.findViewById<RCRelativeLayout>(R.id.rl_video)?.setVisible(!videoPath.isNullOrEmpty())
            }
            "0003"-> {
                // Code "0003" calls reLogin and also switches to the error page; other codes toast
                // the message first.
                context?.reLogin()
                statusView?.showError()
            }
            else-> {
                ToastUtils.showShort(data.message)
                statusView?.showError()
            }
        }
    }

    override fun onRetry(data: RequestParams) {
    }

    override fun onFailed(data: RequestParams) {
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
        // By onDestroy the view is normally gone, so this call reaches the player only if a view
        // still exists; the release in onDestroyView is the one that normally runs.
        view?.findViewById<NiceVideoPlayer>(R.id.nice_video_player)?.release()
    }

    override fun onDestroyView() {
        // The release comes before super so the view, and with it the player, can still be found.
        view?.findViewById<NiceVideoPlayer>(R.id.nice_video_player)?.release()
        super.onDestroyView()
        // Matches the attach in onViewCreated, so a recreated view attaches the presenter again.
        presenter.detachView()
    }

    override fun onPause() {
        super.onPause()
        view?.findViewById<NiceVideoPlayer>(R.id.nice_video_player)?.pause()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        presenter.attachView(this)
        super.onViewCreated(view, savedInstanceState)
    }

    override fun clearViewCache() {

    }

    /** The view with [id] in this fragment's layout, or null (the video player and its cover). */
    fun getViewById(id: Int): View? = view?.findViewById(id)


}
