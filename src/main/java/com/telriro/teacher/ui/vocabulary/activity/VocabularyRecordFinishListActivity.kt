/*
 * Shows a paged list of words whose voice is already recorded, always querying getVoiceRecordList
 * with wordStatus 2. loadData starts the first load in LAYOUT mode. Pull-to-refresh resets pageNo
 * to 1, and load-more advances it; both then reload in REFRESH mode. pageNo is the state shared
 * between those listeners and loadRecords, so it must be changed before the request is built. The
 * response and any error go to VocabularyRecordFinishConsumer, which is given the load mode and an
 * index of 0 or 1.
 */
package com.telriro.teacher.ui.vocabulary.activity

import android.annotation.SuppressLint
import android.view.View
import com.classic.common.MultipleStatusView
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseWhiteStatusActivity
import com.telriro.teacher.base.bean.LoadStatus
import com.telriro.teacher.ui.vocabulary.adapter.VocabularyVoiceRecordListAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import app.rx.ApiServiceHolder
import com.tencent.mmkv.MMKV
import voicerecord.VocabularyRecordFinishConsumer
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import request.RequestParams
import app.helpers.SchedulerUtil
import io.reactivex.internal.functions.Functions
import app.util2.buildSignedForm

class VocabularyRecordFinishListActivity : BaseWhiteStatusActivity() {

    var adapter: VocabularyVoiceRecordListAdapter? = null
    /**
     * 1-based page sent as pageno; with 20 rows per page, page 3 asks for rows 41 to 60.
     */
    var pageNo = 1
    companion object{
        const val DEFAULT_VALUE: Int = 0
    }


    override fun getLayoutId(): Int = 2131492987
    override fun initData() {

    }

    override fun initView() {
        statusView = findCachedView(R.id.layoutStatusView) as MultipleStatusView?
        refreshLayout = findCachedView(R.id.refreshLayout) as SmartRefreshLayout?
        refreshLayout?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Advanced before the request so that loadRecords asks for the next page, for
                // example 1 to 2.
                pageNo += 1
                loadRecords(LoadStatus.REFRESH)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Back to the first page so the refreshed list starts over.
                pageNo = 1
                loadRecords(LoadStatus.REFRESH)
            }
        })
    }

    override fun loadData() {
        loadRecords(LoadStatus.LAYOUT)
    }

    @SuppressLint("CheckResult")
    fun loadRecords(status: LoadStatus) {
        val params = RequestParams(null)
        // Signed in as the word list asks, for the words whose voice is recorded ("已录制").
        params.put("token", MMKV.mmkvWithID("userLoginInfoFile").decodeString("userToken", "") ?: "")
        params.put("wordStatus", 2)
        params.put("pageno", pageNo)
        params.put("pagerows", 20)
        showLoading("加载中，请稍等...", status)
        // Index 0 receives the response and index 1 the error, both on the main thread after
        // ioToMain; completion and subscription do nothing.
        ApiServiceHolder.service.getVoiceRecordList(params.buildSignedForm())
            .compose(SchedulerUtil.ioToMain())
            .subscribe(
                VocabularyRecordFinishConsumer(this, status, 0),
                VocabularyRecordFinishConsumer(this, status, 1),
                Functions.EMPTY_ACTION,
                Functions.emptyConsumer()
            )
    }

    private val viewCache = mutableMapOf<Int, View>()

    /**
     * Caches views by id. The non-local return inside getOrPut exits before anything is stored, so
     * a missing view is looked up again on the next call instead of being cached as absent.
     */
    fun findCachedView(id: Int): View? {
        return viewCache.getOrPut(id) {
            findViewById<View>(id) ?: return null
        }
    }

    /** [findCachedView] under the name the list consumers use. */
    fun findCachedViewById(id: Int): View? = findCachedView(id)

}
