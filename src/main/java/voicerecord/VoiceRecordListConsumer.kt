/*
 * Applies the result of one voice-record list request to VocabularyVoiceRecordListActivity, taking
 * the response when mode is 0 and the error otherwise. A 0000 response either replaces the list on
 * page 1, with the status view switched to empty or content, or appends it for later pages. Code
 * 0003 calls reLogin, and any other code moves pageNo back one page and toasts the message.
 */
package voicerecord

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.bean.LoadStatus
import com.telriro.teacher.ui.vocabulary.activity.VocabularyVoiceRecordListActivity
import com.telriro.teacher.ui.vocabulary.adapter.VocabularyVoiceRecordListAdapter
import com.telriro.teacher.view.LinearItemDecoration
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import app.ui.listener.ViewEventDispatcher
import error.ErrorMapper
import functions.ActionConsumer
import request.RequestParams
import app.util2.dpToPx
import app.util2.reLogin
import app.util2.showBottomToast

/**
 * 录音列表异步处理，首先关闭loading
 * 请求成功： 显示数据（如果rcv界面数据为空，就显示初始界面empty）
 * 失败： 显示错误信息
 */
class VoiceRecordListConsumer(private val activity: VocabularyVoiceRecordListActivity, private val status: LoadStatus, private val mode: Int) : ActionConsumer {
    @Suppress("UNCHECKED_CAST")
    override fun accept(obj: Any) {
        when (mode) {
            0 -> {
                val data = obj as RequestParams
                // This runs for every response code, before the code is looked at.
                activity.setLoadStatus(status)
                when (data.code) {
                    "0000" -> {
                        val list = data.getMapList()
                        if (activity.pageNo == 1) {
                            if (list.isEmpty()) {
                                activity.statusView?.showEmpty()
                            } else {
                                activity.statusView?.showContent()
                            }
                            val adapter = activity.adapter
                            // The adapter, layout manager and 4 dp divider (with first and last
                            // dividers) are set up only while no adapter exists. After that,
                            // setList swaps in page-1 data, which keeps a second divider from
                            // being added.
                            if (adapter == null) {
                                val newAdapter = VocabularyVoiceRecordListAdapter(list)
                                activity.adapter = newAdapter
                                // Row taps go to a ViewEventDispatcher that is given the activity.
                                newAdapter.setOnItemClickListener(ViewEventDispatcher(activity))
                                val rcv = R.id.rcv
                                (activity.findCachedViewById(rcv) as RecyclerView).layoutManager = LinearLayoutManager(activity)
                                val recyclerView = activity.findCachedViewById(rcv) as RecyclerView
                                val decoration = LinearItemDecoration(4.dpToPx())
                                decoration.showFirstDivider = true; decoration.showLastDivider = true
                                recyclerView.addItemDecoration(decoration)
                                (activity.findCachedViewById(rcv) as RecyclerView).adapter = activity.adapter
                            } else {
                                adapter.setList(list)
                            }
                        } else {
                            activity.adapter?.addData(list)
                        }
                        // Load-more stays on only when this page is full, whichever page was
                        // loaded. Twenty or more rows keep it enabled, and 19 or fewer switch it
                        // off.
                        val refreshLayout = R.id.refreshLayout
                        (activity.findCachedViewById(refreshLayout) as SmartRefreshLayout?)?.setEnableLoadMore(list.size >= 20)
                        (activity.findCachedViewById(refreshLayout) as SmartRefreshLayout?)?.setEnableAutoLoadMore(list.size >= 20)
                    }
                    "0003" -> activity.reLogin()
                    else -> {
                        // For a failed later page, pageNo drops by one, so 4 becomes 3. On page 1
                        // it is kept.
                        if (activity.pageNo > 1) activity.pageNo--
                        ToastUtils().showBottomToast(data.getMessage())
                    }
                }
            }
            else -> {
                val e = obj as Throwable
                // Arguments run left to right, so map(e) is evaluated before ErrorMapper.code is
                // read, and any code that map(e) records is the one passed on.
                activity.showMessage(ErrorMapper.map(e), ErrorMapper.code, status)
            }
        }
    }
}
