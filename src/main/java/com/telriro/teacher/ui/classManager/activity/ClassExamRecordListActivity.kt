/*
 * Shows a class's exam records in a list, lets the teacher narrow them by a level picked from a
 * wheel popup, and exports selected records as a file. initData reads the class id and a cached
 * level list. loadData asks the API for records through the PagePresenter, and onShow builds or
 * refills the adapter and writes the count line. An AddExamRecordEvent reloads the full list.
 * Export goes from the export button through a confirm dialog and a storage-permission check to
 * exportSelected, and ExportRecordCallback reports the outcome back to this activity.
 */
package com.telriro.teacher.ui.classManager.activity

import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import app.classmanager.callback.ExamRecordItemClickListener2
import app.classmanager.callback.ViewEventListener
import cheung.aescheck.Check
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.LogUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseWhiteStatusActivity
import com.telriro.teacher.base.bean.LoadStatus
import com.telriro.teacher.base.event.AddExamRecordEvent
import com.telriro.teacher.ui.classManager.adapter.ClassExamRecordRcvAdapter
import com.telriro.teacher.utils.okhttp.OkHttpUtils
import com.telriro.teacher.view.LinearItemDecoration
import com.tencent.mmkv.MMKV
import com.vmadalin.easypermissions.EasyPermissions
import app.consumer.LoadResultConsumer
import app.consumer.ShareResultConsumer
import app.base.listener.ProfileCallback
import app.dialog6.showDoubleToast
import app.export.AesUtil
import app.export.ClickGuard
import app.export.SelectModeBar
import app.export.checkedIds
import app.export.SignUtils
import json.JsonUtils
import json.RequestParams
import kotlinx.android.synthetic.main.activity_class_exam_record_list.*
import app.loader.PagePresenter
import app.rx.ApiServiceHolder
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.blankj.utilcode.constant.PermissionConstants as PermissionHelper
import app.filter.WheelPickerPopup
import app.callback.ActivityRoute
import app.helpers.SchedulerUtil
import tools.DateFormatter
import app.util2.getDimenPixelSize
import app.util2.getMapList
import app.util2.getValueOrDefault
import app.util2.reLogin
import app.util2.setViewSize
import app.util2.buildSignedForm

/**
 * 班级考试记录列表
 */
@ActivityRoute
class ClassExamRecordListActivity : BaseWhiteStatusActivity(), ProfileCallback, View.OnClickListener {
    /**
     * Set from the launching intent in initData and empty when the extra is absent; an empty id
     * makes loadRecordList return without sending a request.
     */
    lateinit var classId: String
    lateinit var className: String
    /**
     * Level filter entries parsed from the MMKV cache, each map read for an "iden" number and a
     * "name". It stays null when nothing is cached, which blocks the filter popup and makes the
     * count line say 全部时间.
     */
    var levelList: ArrayList<MutableMap<String, Any?>>? = null
    /**
     * Level id of the latest request, with -1 meaning no level filter; onShow uses it to pick the
     * name shown before the count.
     */
    var levelIden: Int = -1

    /**
     * Created on the first successful response and reused afterwards, so later loads only replace
     * its list.
     */
    var adapter: ClassExamRecordRcvAdapter? = null

    /**
     * Built on the first filter click and kept, so its rows are the level names as they were at
     * that moment.
     */
    var filterPopup: WheelPickerPopup? = null
    /**
     * Created once, together with the adapter; the checked ids for export are read from it.
     */
    var selectBar: SelectModeBar<ClassExamRecordRcvAdapter>? = null

    @get:JvmName("lazyPresenter")
    private val presenter: PagePresenter by lazy { PagePresenter() }

    /**
     * Runs during construction, so the first getPresenter() call creates the lazy presenter and
     * attaches this activity as its view before any lifecycle callback.
     */
    init {
        getPresenter().attachView(this)
    }

    // 延迟初始化 presenter
    fun getPresenter(): PagePresenter = presenter

    /**
     * Delivered on the main thread; it reloads with -1, so any level filter in force is dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleEvent(event: AddExamRecordEvent?) {
        if (event != null) {
            //刷新列表
            loadRecordList(-1)
        }
    }

    override fun initData() {
        this.classId = intent?.getStringExtra("classId") ?: ""
        this.className = intent?.getStringExtra("className") ?: ""
        if (classId.isEmpty()) {
            ToastUtils.showShort("进入异常!")
            finish()
        }
        /**
         * 从缓存获取列表
         */
        val key = "key_levels_$classId"
        // Levels are cached per class under key_levels_<classId>; a missing entry decodes to an
        // empty string and leaves levelList null.
        val levelStr = MMKV.defaultMMKV().decodeString(key, "") ?: ""
        if (levelStr.isNotEmpty()) {
            val wrapper = JsonUtils.parseList(levelStr)
            this.levelList = wrapper as ArrayList<MutableMap<String, Any?>>
        }
    }

    override fun initView() {
        // The filter icon is added in code to the title bar's right button area and sized to a
        // dp_sp_20 square.
        val filterIv = ImageView(this).apply {
            setImageResource(R.mipmap.ic_filter)
        }

        rl_btn.setPadding(0, 0, 0, 0)
        rl_btn.addView(filterIv)
        val imageSize = getDimenPixelSize(this, R.dimen.dp_sp_20)
        setViewSize(filterIv, imageSize, imageSize)

        //取消动画
        (rcv?.itemAnimator as SimpleItemAnimator?)?.supportsChangeAnimations = false

        rl_btn.setOnClickListener(this)
        ll_export.setOnClickListener(this)
        rtv_export.setOnClickListener(this)
        // Starts disabled; nothing in this class enables it again, and SelectModeBar receives this
        // view in onShow.
        rtv_export.isEnabled = false

    }

    override fun loadData() {
        loadRecordList(-1)
    }


    override fun initListener() {
        super.initListener()
        ll_add_exam_record.setOnClickListener(this)
    }

    /**
     * Requests the class's whole record list, sending levelIden only when iden is not -1. The
     * reply reaches onShow through LoadResultConsumer, and failures go to ShareResultConsumer.
     * Storing iden first lets onShow label the count with the right level.
     */
    fun loadRecordList(iden: Int) {
        if(classId.isEmpty())return
        levelIden = iden
        val params = RequestParams(null)
        // The token comes from the login MMKV store and is an empty string if none is saved.
        params.put("token", MMKV.mmkvWithID("userLoginInfoFile").decodeString("userToken", ""))
        params.put("classId", classId)
        if (iden != -1) {
            params.put("levelIden", iden)
        }
        presenter.checkViewAttached()
        presenter.view?.showLoading("请求中...", LoadStatus.LAYOUT)
        val requestBody = params.buildSignedForm()
        // Network work runs on IO and results arrive on the main thread; the disposable is
        // registered with the presenter alongside its other subscriptions.
        val disposable = ApiServiceHolder.service.getClassExamRecordList(requestBody)
            .compose(SchedulerUtil.ioToMain())
            .subscribe(LoadResultConsumer(presenter), ShareResultConsumer(presenter))
        presenter.addSubscription(disposable)
    }

    override fun getLayoutId(): Int = R.layout.activity_class_exam_record_list




    /**
     * Handles a list reply. Code 0000 shows the data, 0003 sends the user to log in again, and any
     * other code toasts the server message; the last two show the error state.
     */
    override fun onShow(data: RequestParams) {
        val code = data.getCode()
        if (code == "0000") {
            val dataList = getMapList(data)
            // An empty list still goes through the adapter path below, so the count line reads 0.
            if (dataList.isEmpty()) {
                statusView?.showEmpty()
            } else {
                statusView?.showContent()
            }
            // All records come in one response, so the list size is the total; for example, 12
            // maps give 总计：12条考试记录.
            val pageSize = dataList.size
            if (adapter == null) {
                adapter = ClassExamRecordRcvAdapter(dataList)
                adapter?.setOnItemClickListener(ViewEventListener(this))
                rcv.layoutManager = LinearLayoutManager(this)
                val decoration = LinearItemDecoration(getDimenPixelSize(this, R.dimen.dp_sp_2))
                rcv.addItemDecoration(decoration)
                rcv.adapter = adapter
                if (selectBar == null) {
                    selectBar = SelectModeBar(ll_parent, ll_bottom_button, rtv_export!!, rl_btn, adapter!!)
                }
            } else {
                adapter?.setList(dataList)
            }
            // There is no paging, so the refresh layout is told there is nothing more to load.
            refreshLayout?.setNoMoreData(true)
            // Picks the name of the level whose iden equals levelIden; a missing iden defaults to
            // -2 and never matches. If no entry matches, the label stays 全部时间, and if several
            // match, the last one wins. For example, levelIden 2 with entries {iden 1} and {iden
            // 2, name X} gives X.
            val typeName =
                if (levelIden == -1 || levelList == null) "全部时间"
                else {
                    var name2 = "全部时间"
                    levelList?.forEach { map ->
                        if (getValueOrDefault(map, "iden", -2) == levelIden) {
                            name2 = getValueOrDefault(map, "name", "")
                        }
                    }
                    name2
                }
            rtv_record_count.text = "$typeName" + "总计：$pageSize"+"条考试记录"

        } else if (code == "0003") {
            reLogin()
            statusView?.showError()
        } else {
            ToastUtils.showShort(data.getMessage())
            statusView?.showError()
        }
    }

    /**
     * Left empty: these presenter callbacks add no UI here, and only onShow reacts to results.
     */
    override fun onError2(data: RequestParams) {

    }

    override fun onHide(data: RequestParams) {

    }

    override fun onRetry(data: RequestParams) {

    }

    /**
     * Dispatches clicks by view id for the add, export, select-mode and filter views.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ll_add_exam_record -> {
                val intent = Intent(this, AddExamRecordActivity::class.java)
                intent.putExtra("classId", classId)
                intent.putExtra("className", className)
                startActivity(intent)
            }
            R.id.rtv_export -> {
                // ClickGuard.lastClickTime is shared with the filter button, so a click on either
                // one within 800 ms of the other is ignored. The time is updated even when a click
                // is ignored.
                val currentTime = System.currentTimeMillis()
                // 800ms 内的重复点击不处理
                val canClick = currentTime - ClickGuard.lastClickTime >= 800L
                ClickGuard.lastClickTime = currentTime
                if (canClick) {
                    supportFragmentManager.showDoubleToast("submitConfirm",
                        "确认导出当前选中的记录?",
                        "取消",
                        "导出", null,
                        {
                            // Export runs at once when storage permission is held; otherwise the
                            // permission is requested with code 1001, and onPermissionsGranted
                            // resumes the export.
                            val storagePermissions = PermissionHelper.getPermissions("STORAGE")
                            if (EasyPermissions.hasPermissions(this, *storagePermissions)) {
                                exportSelected()
                            } else {
                                EasyPermissions.requestPermissions(this,
                                    "需要储存空间权限，存放导出的文件!",
                                    1001, *storagePermissions)
                            }
                        })
                }
            }
            R.id.ll_export -> {
                // Entering select mode requires at least one loaded record.
                if (adapter == null || adapter?.data?.isEmpty() == true) {
                    ToastUtils.showShort("没有可导出的数据!")
                    return
                }else{
                    selectBar?.setSelected(true)
                return
                }

            }
            R.id.rl_btn -> {
                val currentTime = System.currentTimeMillis()
                // 800ms 内的重复点击不处理
                val canClick = currentTime - ClickGuard.lastClickTime >= 800L
                ClickGuard.lastClickTime = currentTime
                if (!canClick) return
                // Without cached levels there is nothing to filter by.
                if (!levelList.isNullOrEmpty()) {
                    if (filterPopup == null) {
                        filterPopup = WheelPickerPopup(
                            this,
                            "筛选考试记录"
                        )
                        // The wheel rows follow levelList's order, starting at index 0, and
                        // records exposes that same list to the selection listener.
                        filterPopup?.setItems(levelList!!.map { getValueOrDefault(it, "name", "") },0, "")
                        filterPopup?.selectionListener = ExamRecordItemClickListener2(this)
                    }
                    filterPopup?.showAtBottom(rcv)
                } else {
                    ToastUtils.showShort("没有筛选项!")
                }
            }

        }
    }


    /**
     * 权限回调
     */
    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        super.onPermissionsGranted(requestCode, perms)
        // Only the export request code resumes exporting; other grants just pass through the base
        // class.
        if (requestCode == 1001) {
            exportSelected()
        }
    }

    /**
     * 导出选中的记录
     */
    fun exportSelected() {
        // 1. 准备请求参数和信息
        val params = RequestParams(null)
        val userToken = MMKV.mmkvWithID("userLoginInfoFile").decodeString("userToken", "")
        params.put("token", userToken)
        // Type 3 and the ids checked in selectBar make up the export body.
        params.put("type", 3)
        params.putList(selectBar?.checkedIds)
        // The current time, formatted with this pattern, goes into the default file name, so
        // exports made at different seconds get different names.
        val sdfStr = "yyyy年MM月dd日 HH时mm分ss秒"
        val fileName =
            "班级考试记录(${DateFormatter.formatNow(DateFormatter.getSafeDateFormat(sdfStr))})"
        // 2. 显示加载对话框
        showLoading("记录导出中...", LoadStatus.OPERATE)
        // 3. 获取请求body
        val reqBody = params.toJson()
        // 4. 创建回调
        val callback = ExportRecordCallback(fileName,this)
        // 5. 获取tag
        val tag = requestTag
        LogUtils.d("请求导出")
        // 6. 发起网络请求
        val sign = SignUtils.sign(reqBody, Check.getKey())
        // The JSON body is sent AES-encrypted in the json field, along with a signature of the
        // plain JSON made with Check.getKey(). The request carries the activity's request tag and
        // a 20 s connection timeout, and ExportRecordCallback handles the result.
        OkHttpUtils.post()
            .url("https://app-api.example/api/classRecord/exportRecord").tag(tag)
            .addParams("json", AesUtil.encrypt(reqBody))
            .addParams("sign", sign)
            .build()
            .connTimeOut(20000L)
            .execute(callback)

    }

    /**
     * Detaches the presenter from this activity after the base class's teardown.
     */
    override fun onDestroy() {
        super.onDestroy()
        getPresenter().detachView()
    }

    /** The level filter's entries, as the filter's callback reads them. */
    val records: ArrayList<MutableMap<String, Any?>>?
        get() = levelList

    /** Reloads the list for a level ([loadRecordList]), as the filter's callback calls it. */
    fun loadRecords(iden: Int) = loadRecordList(iden)
}
