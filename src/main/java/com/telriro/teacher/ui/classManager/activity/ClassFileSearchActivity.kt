/*
 * A keyword search over one class's files, with paged results. Pressing the keyboard's search
 * action stores the keyword, resets `page` to 1 and calls `showLoadStatus`. That method builds the
 * request and hands it to `presenter.load`. The response comes back in `handleCancel`, which
 * updates the file count, then either replaces the adapter's list or appends to it depending on
 * `page`, and turns load-more on or off. `handleTitle` and `handleResult` handle delete and
 * remark-update responses. Each patches the matching adapter row by `fileId`, adjusts
 * `recordCount` where needed and posts a `ClassFileUpdateEvent`.
 */
package com.telriro.teacher.ui.classManager.activity

import request.total
import android.content.Context
import android.os.Build
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import app.helpers.textOf
import app.util2.getMapList
import app.util2.getValueOrDefault
import app.util2.reLogin
import app.util2.postDelayed
import app.util2.putValue
import app.util2.setOnClickBlock
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.bean.LoadStatus
import com.telriro.teacher.base.event.ClassFileUpdateEvent
import com.tencent.mmkv.MMKV
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import t8.RequestParams
import java.util.Locale

class ClassFileSearchActivity : BaseClassFileActivity() {

    /**
     * The presenter is attached during construction, before any lifecycle callback, so it is ready
     * when the first search is sent.
     */
    init {
        presenter.attachView(this)
    }

    /**
     * Stays null until the first search. While it is null or blank, `showLoadStatus` leaves out
     * the `name` parameter.
     */
    var searchKeyword: String? = null
    /**
     * A 1-based page number. Refresh and a new search reset it to 1, load-more adds one, and a
     * failed response in `handleCancel` takes one back off.
     */
    var page = 1
    /**
     * Taken from the list response's total, then lowered by one locally on each successful delete
     * so the count label stays in step without reloading.
     */
    var recordCount = 0
    /**
     * Backing map for `findViewCached`. It holds only ids whose lookup returned a view.
     */
    val viewCache3 = mutableMapOf<Int, View>()

    override fun setupWhiteStatusBar() {
        super.setupWhiteStatusBar()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Android only honours `requestFeature` before the content view is set, so this relies
            // on `setupWhiteStatusBar` running before the layout is installed.
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS)
        }
    }

    override fun onBackPressed() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) //5.0
        {
            // On 5.0 and later, the screen closes with `finishAfterTransition` so that content
            // transitions run on exit.
            finishAfterTransition()
        } else super.onBackPressed()
    }

    override fun getLayoutId(): Int
        = R.layout.activity_class_file_search

    /**
     * On every touch-down, the keyboard is hidden when the touch falls outside the focused
     * `EditText`'s on-screen rectangle. The event is still dispatched normally afterwards.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev != null && ev.action == MotionEvent.ACTION_DOWN) { // 获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件会移动焦点）
            val view: View? = currentFocus
            if (view is EditText) {
                val location: IntArray = intArrayOf(0, 0)
                view.getLocationOnScreen(location)
                val left: Int = location[0]
                val top: Int = location[1]
                val bottom: Int = top + view.getHeight()
                val right: Int = left + view.getWidth()
                // The comparisons are strict, so a touch exactly on an edge counts as outside. For
                // example, with left 100 and width 200, right is 300, and a rawX of 300 hides the
                // keyboard.
                var isInEt: Boolean = ev.rawX > left && ev.rawX < right && ev.rawY > top && ev.rawY < bottom
                isInEt = !isInEt
                // 隐藏软键盘
                if (isInEt) {
                    KeyboardUtils.hideSoftInput(this)
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun initView() {
        // Change animations are turned off so that `notifyItemChanged` in `handleResult` redraws
        // the row without a cross-fade.
        findViewById<RecyclerView?>(R.id.rcv)?.itemAnimator?.run { (this as SimpleItemAnimator).supportsChangeAnimations = false }
        // Before any search, the status view shows a prompt in the empty state instead of an empty
        // list.
        statusView?.setEmptyContent("请在上面的输入框输入搜索")
        statusView?.showEmpty()

        // 延迟弹出软键盘
        postDelayed(300L) {
            // After the delay, the input takes focus and the keyboard is both toggled and
            // explicitly shown. Focus is requested again at the end.
            findViewById<EditText>(R.id.edt_search_input).requestFocus()
            val imm = findViewById<View>(R.id.edt_search_input).context
                .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.toggleSoftInput(
                InputMethodManager.RESULT_UNCHANGED_SHOWN,
                InputMethodManager.SHOW_FORCED
            )
            // 显示软件盘走这个方法的方式是和第一个方法联系一起，申请焦点走下面这个方法
            imm.showSoftInput(findViewById<View>(R.id.edt_search_input), 0)
            findViewById<View>(R.id.edt_search_input).requestFocus()
        }
    }

    override fun initListener() {
        super.initListener()

        // Cancel hides the keyboard for whatever view has focus, then goes through `onBackPressed`
        // so the same transition-aware exit is used.
        findViewById<TextView>(R.id.tv_cancel_search).setOnClickBlock {
            currentFocus?.apply {
                val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(this.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            }
            onBackPressed()
        }

        refreshLayout?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                page = 1
                // Both refresh and load-more pass `LoadStatus.REFRESH`. Only the `page` value
                // tells them apart when the response is handled.
                showLoadStatus(LoadStatus.REFRESH)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                page += 1
                showLoadStatus(LoadStatus.REFRESH)
            }

        })

        // Only `IME_ACTION_SEARCH` is consumed (returns true). All other actions return false, so
        // the editor keeps its default handling.
        findViewById<EditText>(R.id.edt_search_input).setOnEditorActionListener go@{ textView, actionId, event ->
            when (actionId) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    KeyboardUtils.hideSoftInput(findViewById<EditText>(R.id.edt_search_input))
                    // The keyword is captured only here. Later refresh and load-more requests
                    // reuse it even if the text has been edited since.
                    searchKeyword = findViewById<EditText>(R.id.edt_search_input).textOf
                    page = 1
                    // A new search uses `LoadStatus.LAYOUT`, while pull gestures use `REFRESH`.
                    showLoadStatus(LoadStatus.LAYOUT)
                    return@go true
                }
                else -> {}
            }
            return@go false
        }
    }

    /**
     * Every list request goes through here. It always sends `classId`, the stored token (an empty
     * string if none), `page` and a page size of 20.
     */
    override fun showLoadStatus(loadStatus: LoadStatus) {
        presenter.load(RequestParams(null)
            .also {
                it.put("classId", classId)
                it.put("token", MMKV.mmkvWithID("userLoginInfoFile").decodeString("userToken", ""))
                if (!searchKeyword.isNullOrBlank())
                    it.put("name", searchKeyword)
                it.setPage(page)
                // This page size must stay equal to the `itemSize >= 20` check in `handleCancel`,
                // which decides whether more pages exist.
                it.setPageSize(20)
            }, loadStatus)
    }

    /**
     * Handles the search-list response. "0003" triggers `reLogin`, and any other unlisted code
     * shows the message.
     */
    override fun handleCancel(data: RequestParams) {
        when (data.code) {
            "0000" -> {
                val items = data.getMapList()
                recordCount = data.total()
                findViewById<TextView>(R.id.tv_record_count).text =
                    String.format(Locale.CHINESE, "共%d个文件", recordCount)
                // Page 1 replaces the whole list and chooses between content and the "no match"
                // empty state. Later pages only append.
                if(page == 1){
                    if (!items.isNullOrEmpty()) {
                        statusView?.showContent()
                    } else {
                        statusView?.setEmptyContent("未检索到文件名或备注信息中包含输入的关键字")
                        statusView?.showEmpty()
                    }
                    adapter.let {
                        // On the first result the adapter does not exist yet, so `initFileList`
                        // creates it with the keyword to highlight. After that, the keyword and
                        // list are swapped on the existing adapter.
                        if (it == null) {
                            initFileList(items,true,searchKeyword)
                        } else {
                            it.highlightKeyword = searchKeyword
                            it.setList(items)
                        }
                    }
                } else {
                    adapter?.addData(items)
                }
                val itemSize = items.size
                refreshLayout?.apply {
                    // A full page suggests more may follow, and a shorter one ends paging. For
                    // example, with 45 matches, pages return 20, 20 and 5, and the third sets
                    // no-more-data.
                    if (itemSize >= 20) {
                        setNoMoreData(false)
                        setEnableLoadMore(true)
                        this.setEnableAutoLoadMore(true)
                    } else {
                        setNoMoreData(true)
                    }
                }
            }
            "0003" -> {
                this.reLogin()
            }
            else -> {
                ToastUtils.showShort(data.message)
                // The failed page number is rolled back, so the next load-more asks for the same
                // page again. For example, if page 3 fails, `page` returns to 2 and the next swipe
                // requests 3.
                if (page > 1) page--
            }
        }
    }

    override fun handleTitle(data: RequestParams, fileId: String) {
        when (data.code) {
            "0000" -> {
                ToastUtils.showShort("文件删除成功!")
                // The guard keeps the count from going below zero. When it reaches 0, the empty
                // state is shown even if the adapter still has rows.
                if (recordCount > 0) {
                    recordCount--
                    findViewById<TextView>(R.id.tv_record_count).text =
                        String.format(Locale.CHINESE, "共%d个文件", recordCount)
                    if (recordCount <= 0) {
                        statusView?.setEmptyContent("暂无内容")
                        statusView?.showEmpty()
                    }
                }
                // The deleted row is found by `fileId`, with rows lacking one read as "-1". Only
                // the first match is removed.
                val position: Int = adapter?.data?.indexOfFirst { it.getValueOrDefault("fileId","-1") == fileId }?:-1
                if (position != -1) {
                    adapter?.removeAt(position)
                }
                // Type 2 carries only the file id, while the remark update in `handleResult` posts
                // type 1 together with the new remark.
                ClassFileUpdateEvent(2, fileId).sendEvent()
            }
            "0003" -> {
                this.reLogin()
            }
            else -> ToastUtils.showShort(data.message)
        }
    }

    override fun handleResult(data: RequestParams, fileId: String, remark: String) {
        when (data.code) {
            "0000" -> {
                ToastUtils.showShort("文件备注信息更新成功!")
                // The map in the adapter's list is updated in place and only that row is notified.
                // The loop stops at the first matching `fileId`.
                adapter?.data?.let { list ->
                    for ((index, map) in list.withIndex()) {
                        if (map.getValueOrDefault("fileId","-1") == fileId) {
                            map.putValue("fileRemark",remark)
                            adapter?.notifyItemChanged(index)
                            break
                        }
                    }
                }
                ClassFileUpdateEvent(1, fileId, remark).sendEvent()
            }
            "0003" -> {
                this.reLogin()
            }
            else -> ToastUtils.showShort(data.message)
        }
    }

    override fun loadData() {

    }

    override fun findViewCached(i:Int): View? {
        val l: MutableMap<Int, View> = viewCache3
        // The cache is checked first, then `findViewById` is used. A null result is not stored, so
        // a missing id is looked up again on every call.
        return l[i] ?: findViewById<View?>(i)?.apply { l[i] = this }
    }

}
