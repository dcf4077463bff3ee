/*
 * Lists vocabulary words with their voice-record status and reloads them in pages of 20 through
 * the same refresh and load-more flow as the finished list. Each load sends a wordStatus filter (1
 * by default; -1 omits it), plus the optional lexiconId and keyword. The ll_filter tap is handed
 * to a ClickDispatcher. Because the class carries ActivityRoute, it receives RecordResultEvent on
 * the main thread and removes the matching row from the adapter without reloading.
 */
package com.telriro.teacher.ui.vocabulary.activity

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import app.callback.ActivityRoute
import app.presenter2.ClickDispatcher
import com.classic.common.MultipleStatusView
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseWhiteStatusActivity
import com.telriro.teacher.base.bean.LoadStatus
import com.telriro.teacher.base.event.RecordResultEvent
import com.telriro.teacher.ui.vocabulary.adapter.VocabularyVoiceRecordListAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import app.helpers.MmkvStringReader
import app.rx.ApiServiceHolder
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.filter.VocabularyStatusPopup
import voicerecord.VoiceRecordListConsumer
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import request.RequestParams
import app.helpers.SchedulerUtil
import io.reactivex.internal.functions.Functions
import app.util2.buildSignedForm
import app.util2.getValueOrDefault

@ActivityRoute
class VocabularyVoiceRecordListActivity : BaseWhiteStatusActivity() {

    var adapter: VocabularyVoiceRecordListAdapter? = null
    /**
     * 1-based page number that the listeners change before calling loadRecords.
     */
    var pageNo = 1

    //搜索关键词
    var keyword: String? = null
    //词库id
    var lexiconId: String? = null
    //筛选条件
    var wordStatusFilter: Int = 1 //默认为代办

    companion object{
        const val DEFAULT_VALUE: Int = 0
    }


    override fun getLayoutId(): Int = 2131492989
    override fun initData() {

    }

    override fun initView() {
        statusView = findCachedView(R.id.layoutStatusView) as MultipleStatusView?
        refreshLayout = findCachedView(R.id.refreshLayout) as SmartRefreshLayout?
        refreshLayout?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Advanced before the request, so page 2 asks for rows 21 to 40.
                pageNo += 1
                loadRecords(LoadStatus.REFRESH)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNo = 1
                loadRecords(LoadStatus.REFRESH)
            }
        })
        (findCachedView(R.id.ll_filter) as LinearLayout).setOnClickListener(ClickDispatcher(this))
    }

    override fun loadData() {
        loadRecords(LoadStatus.LAYOUT)
    }

    @SuppressLint("CheckResult")
    fun loadRecords(status: LoadStatus) {
        val params = RequestParams(null)
        // Reads userToken from the userLoginInfoFile store, with an empty default, and puts it in
        // as token.
        MmkvStringReader.putMmkvString(
            "userLoginInfoFile",
            "userToken",
            "",
            "mmkvWithID(USER_LOGIN_FI\u2026codeString(KEY_TOKEN, \"\")",
            params,
            "token"
        )
        //筛选条件
        if (wordStatusFilter != -1){
            params.put("wordStatus",wordStatusFilter)
        }

        // Null or empty values are left out, so no lexicon or word filter is sent.
        if(!TextUtils.isEmpty(lexiconId)){
            params.put("lexiconId",lexiconId)
        }
        if(!TextUtils.isEmpty(keyword)){
            params.put("word",keyword)
        }

        params.put("pageno", pageNo)
        params.put("pagerows", 20)
        showLoading("加载中，请稍等...", status)
        // Index 0 handles the page and index 1 the error, both on the main thread.
        ApiServiceHolder.service.getVoiceRecordList(params.buildSignedForm())
            .compose(SchedulerUtil.ioToMain())
            .subscribe(
                VoiceRecordListConsumer(this, status, 0),
                VoiceRecordListConsumer(this, status, 1),
                Functions.EMPTY_ACTION,
                Functions.emptyConsumer()
            )
    }

    private val viewCache = mutableMapOf<Int, View>()

    /**
     * Missing views are not cached, because the return exits getOrPut before anything is stored.
     */
    fun findCachedView(id: Int): View? {
        return viewCache.getOrPut(id) {
            findViewById<View>(id) ?: return null
        }
    }

    /** [findCachedView] under the name the list consumers use. */
    fun findCachedViewById(id: Int): View? = findCachedView(id)

    var filter: VocabularyStatusPopup? = null

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleEvent(eventMessage: RecordResultEvent?) {

        eventMessage?.let {
            adapter?.let{
                it.data?.let{
                    //确保position在有效范围内
                    if (eventMessage.position < 0 || eventMessage.position >= it.size){
                        return
                    }

                    // Each row is read as a map so its wordId can be compared.
                    val data = it[eventMessage.position] as Map<String, *>
                    val wordIdInData = data.getValueOrDefault("wordId","")
                    // Removes the row only when its wordId matches the event by reference or by
                    // equal text. If the list has shifted, for example when the event names "12"
                    // but the row now holds "15", nothing is removed.
                    if (eventMessage.wordId === wordIdInData || (eventMessage.wordId != null && wordIdInData != null && eventMessage.wordId?.length == wordIdInData?.length && (eventMessage.wordId as CharSequence).contentEquals(
                            wordIdInData as CharSequence))){
                        adapter?.removeAt(eventMessage.position)
                    }
                }
            }

        }
    }
}
