/*
 * Shows a class's paged list of make-up attendance records and opens the add-record screen once
 * the teacher picks a term. The class id from the intent is used in the record request and in a
 * one-day disk cache of the term list. initData loads that cache before any click. onStart handles
 * record pages: it fills or extends the adapter and sets the load-more state. onSuccess handles
 * the term list: it caches the list and opens the wheel picker, and a type-0 AdditionalEvent
 * resets to page one and reloads.
 */
package com.telriro.teacher.ui.classManager.activity

import android.content.Intent
import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.base.listener.LoginCallback
import com.blankj.utilcode.util.CacheDiskStaticUtils
import app.callback.ActivityRoute
import app.callback.OnStringIntListener
import app.classmanager.callback.ActivityClickListener
import app.export.ClickGuard
import app.dialog6.showSingleToastNoTitle
import app.filter.WheelPickerPopup
import app.filter.showAtCenter
import app.loader.RequestPresenter
import app.net.JsonUtils
import app.net.RequestParams
import app.util2.getDimenPixelSize
import app.util2.getMapList
import app.util2.getValueOrDefault
import app.util2.reLogin

import com.blankj.utilcode.util.ToastUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseWhiteStatusActivity
import com.telriro.teacher.base.MyApplication
import com.telriro.teacher.base.bean.LoadStatus
import com.telriro.teacher.base.event.AdditionalEvent
import com.telriro.teacher.ui.classManager.adapter.ClassAbsenceMakeUpRecordAdapter
import com.telriro.teacher.view.LinearItemDecoration
import com.telriro.teacher.view.customView.RTextView
import com.tencent.mmkv.MMKV

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 补录记录
 */

@ActivityRoute
class ClassAbsenceMakeUpRecordActivity : BaseWhiteStatusActivity(), LoginCallback,
    View.OnClickListener {
    /**
     * Read in initData; when it is empty, a toast is shown and the activity is finished.
     */
    private lateinit var classId: String//班级id

    private val presenterLazy by lazy { RequestPresenter() }
    /**
     * Sent as pageNo. onStart uses the value 1 to choose between replacing the list and appending
     * to it, and steps it back when a later page fails.
     */
    var pageIndex = 1
    private var adapter: ClassAbsenceMakeUpRecordAdapter? = null//考勤记录适配器
    /**
     * Each map supplies a "name" shown in the picker and an "iden" passed to the next screen. It
     * is filled from the disk cache or by onSuccess.
     */
    private var levelList: ArrayList<MutableMap<String, Any>>? = null
    private var levelPicker: WheelPickerPopup? = null

    /**
     * Attaching in the constructor links the presenter to this activity before any request is
     * made, and onDestroy detaches it.
     */
    init {
        getPresenter().attachView(this)
    }

    override fun initData() {
        classId = intent?.getStringExtra("classId") ?: ""
        if (classId.isEmpty()) {
            ToastUtils.showShort("进入异常!")
            finish()
        }
        // The key contains the class id, so each class keeps its own cached term list.
        val cache = CacheDiskStaticUtils.getString("key_cache_levels_$classId", "")
        if (cache.isNotEmpty())
            levelList = JsonUtils.fromJson(cache) as ArrayList<MutableMap<String, Any>>
    }

    override fun getLayoutId(): Int = R.layout.activity_class_absence_make_up_record

    override fun initView() {
    }

    override fun initListener() {
        super.initListener()
        findViewById<LinearLayout>(R.id.ll_add_record).setOnClickListener(this)
        refreshLayout?.setOnLoadMoreListener(ActivityClickListener(this))
    }

    override fun loadData() = loadRecords(LoadStatus.LAYOUT)

    fun loadRecords(status: LoadStatus) {
        this.getPresenter().request(RequestParams(null).apply {
            put("token", MMKV.mmkvWithID("userLoginInfoFile").decodeString("userToken", ""))
            put(
                "classId",
                classId
            )
            pageNo = pageIndex
            // The page size of 20 matches the threshold onStart uses to decide whether more pages
            // exist.
            pageSize = 20
        }, status)
    }

    /**
     * 同日期同时间段仅可添加一次补录，如有缺勤和未交作业记录请一并补录
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ll_add_record ->
                showSingleToastNoTitle(
                    supportFragmentManager,
                    "addRecord",
                    "同日期同时间段仅可添加一次补录，如有缺勤和未交作业记录请一并补录",
                    "我知道了",
                    true
                ) {
                    // 800 毫秒内的重复点击不处理
                    val now = System.currentTimeMillis()
                    // Example: taps at 1000 ms and 1500 ms are 500 ms apart, so the second is
                    // dropped. lastClickTime still moves to 1500, so the next tap must come at
                    // 2300 ms or later.
                    val b = now - ClickGuard.lastClickTime >= 800
                    ClickGuard.lastClickTime = now
                    if (b) {
                        // Cached terms are used when present. Otherwise they are requested through
                        // update, and onSuccess turns the reply into the picker.
                        if (levelList != null && levelList!!.isNotEmpty()) {
                            showLevelPicker()
                        } else {
                            //所有学段请求(学年)
                            val params = RequestParams(null)
                            params.put("classId", classId)
                            params.put("token", MMKV.mmkvWithID("userLoginInfoFile").decodeString("userToken", ""))
                            getPresenter().update(params)
                        }
                    }
                }
        }
    }

    fun showLevelPicker() {
        if (levelList == null || levelList!!.isEmpty()) {
            ToastUtils.showShort("没有学期信息!")
            return
        }
        // The popup is built only once, so its items come from levelList as it stood on the first
        // call. Later calls only show it again.
        if (levelPicker == null) {
            levelPicker = WheelPickerPopup(this, "选择学期")
            val items = ArrayList<String>()
            for (level in levelList!!)
                items.add(level.getValueOrDefault("name", ""))
            levelPicker?.setItems(items, 0, "")
            // The index i picks the term from levelList. iden falls back to -1 and name to an
            // empty string, and both go to AddAbsenceMakeUpRecordActivity together with the class
            // id.
            levelPicker?.selectionListener = OnStringIntListener { _, i ->
                levelList?.get(i)?.apply {
                    val iden = getValueOrDefault("iden", -1)
                    val name = getValueOrDefault("name", "")
                    val intent = Intent(this@ClassAbsenceMakeUpRecordActivity, AddAbsenceMakeUpRecordActivity::class.java)
                    intent.putExtra("classId", classId)
                    intent.putExtra("levelIden", iden)
                    intent.putExtra("levelName", name)
                    startActivity(intent)
                }
            }
        }
        levelPicker?.showAtCenter(findViewById<RecyclerView>(R.id.rcv))
    }

    fun getPresenter(): RequestPresenter = presenterLazy

    override fun onStart(data: RequestParams) {
        if (data.getCode() == "0000") {
            findViewById<RTextView>(R.id.rtv_record_count).text = "补录记录：${data.recordCount}"
            val recordList = data.getMapList()
            // On page one, the adapter and RecyclerView setup are created on the first response,
            // and later responses replace the list through setList. Any other page is appended.
            if (pageIndex == 1) {
                if (recordList.isEmpty())
                    statusView?.showEmpty() //暂无补录信息
                else
                    statusView?.showContent()
                if (adapter == null) {
                    adapter = ClassAbsenceMakeUpRecordAdapter(recordList)
                    findViewById<RecyclerView>(R.id.rcv).layoutManager = LinearLayoutManager(MyApplication.getAppContext())
                    findViewById<RecyclerView>(R.id.rcv).addItemDecoration(LinearItemDecoration(getDimenPixelSize(R.dimen.dp_1)))
                    findViewById<RecyclerView>(R.id.rcv).adapter = adapter!!
                } else
                    adapter?.setList(recordList)
            } else adapter?.addData(recordList)
            val size = recordList.size
            refreshLayout?.apply {
                // A short page ends paging: for example, 13 records is under 20, so no more data
                // is flagged. A full page of 20 keeps loading more enabled.
                if (size < 20) {
                    setNoMoreData(true)
                } else {
                    setNoMoreData(false)
                    setEnableLoadMore(size >= 20)
                    setEnableAutoLoadMore(size >= 20)
                }
            }
        } else if (data.getCode() == "0003") {
            // Code "0003" triggers reLogin. Only a first-page load also switches to the error
            // view, and pageIndex is left unchanged here.
            this.reLogin()
            if (pageIndex == 1)
                statusView?.showError()
        } else {
            // For any other code the server message is shown. A failed first page shows the error
            // view, while a failed later page decrements pageIndex so the next load asks for that
            // page again.
            ToastUtils.showShort(data.message)
            if (pageIndex == 1)
                statusView?.showError()
            else pageIndex--
        }
    }

    override fun onSuccess(data: RequestParams) {
        if (data.getCode() == "0000") {
            val recordList = data.getMapList()
            if (recordList.isEmpty()) {
                ToastUtils.showShort("没找到可选择的学期信息！")
                return
            }
            // The list is stored for 60*60*24 = 86400 seconds, one day. After that, initData finds
            // no cache and the next click requests the terms again.
            CacheDiskStaticUtils.put("key_cache_levels_$classId", JsonUtils.toJson(recordList), 60 * 60 * 24)
            levelList = recordList as ArrayList<MutableMap<String, Any>>
            showLevelPicker()
        } else if (data.getCode() == "0003")
            this.reLogin()
        else ToastUtils.showShort(data.message)
    }

    override fun onFailure(data: RequestParams) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleEvent(event: AdditionalEvent?) {
        event?.let {
            when (it.type) {
                // Resets to page one so onStart replaces the list instead of appending, then
                // reloads with the layout loading status.
                0 -> {
                    pageIndex = 1
                    loadRecords(LoadStatus.LAYOUT)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This pairs with the attach done in the init block.
        getPresenter().detachView()
    }
}
