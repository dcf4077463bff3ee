/*
 * Shows one student's attendance records for a class, with a level filter and an export to a file.
 * initData reads the class, student and name from the intent, and the cached level list and level
 * id from MMKV. loadData then calls loadRecords(-1), whose Rx result reaches onLeave, which builds
 * or refreshes the list adapter. Export goes through a confirmation dialog and a
 * storage-permission check (resumed in onPermissionsGranted under request code 1000) before
 * exportRecords posts an encrypted, signed form. Both buttons share ClickGuard.lastClickTime, so a
 * tap on one within 800 ms of the other is dropped.
 */
package com.telriro.teacher.ui.classManager.activity

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import app.helpers.SchedulerUtil
import app.classmanager.callback.AttendanceItemCallback
import app.classmanager.callback.NoopItemClickListener
import cheung.aescheck.Check
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.LogUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseWhiteStatusActivity
import com.telriro.teacher.base.bean.LoadStatus
import com.telriro.teacher.ui.classManager.adapter.StudentAttendancesRecordAdapter
import com.telriro.teacher.utils.okhttp.OkHttpUtils
import com.telriro.teacher.utils.okhttp.callback.FilePathCallback
import com.telriro.teacher.view.LinearItemDecoration
import com.tencent.mmkv.MMKV
import com.vmadalin.easypermissions.EasyPermissions
import app.export.AesUtil
import app.export.ClickGuard
import app.export.SignUtils
import app.base.listener.ContactCallback
import app.dialog6.showDoubleToast
import app.filter.WheelPickerPopup
import helper.DateFormatter
import com.blankj.utilcode.util.SnackbarUtils
import json.JsonUtils
import json.RequestParams
import request.getValue
import kotlinx.android.synthetic.main.act_student_attercances_record.*
import app.rx.ApiServiceHolder
import okhttp3.Call
import com.blankj.utilcode.constant.PermissionConstants as PermissionHelper
import app.loader.DetailPresenter
import app.util2.getDimenPixelSize
import app.util2.getMapList
import app.util2.getValueOrDefault
import app.util2.reLogin
import app.util2.setViewSize
import app.util2.showLongToast
import app.util2.buildSignedForm

class StudentAttendancesRecordActivity : BaseWhiteStatusActivity(), ContactCallback,
    View.OnClickListener {
    /**
     * Starts at -1; initData overwrites it from MMKV and loadRecords overwrites it when given a
     * level other than -1. exportRecords sends whatever value it holds then.
     */
    private var levelIden: Int? = -1
    private var classId = ""
    private var studentId = ""
    private var studentName = ""
    var adapter: StudentAttendancesRecordAdapter? = null
    var levels: ArrayList<Map<String, Any>>? = null
    private var filterDialog: WheelPickerPopup? = null
    private val presenter by lazy { DetailPresenter() }

    /**
     * Runs during construction, before any lifecycle callback, so the presenter is attached for
     * the whole life of the activity until onDestroy detaches it.
     */
    init {
        presenter.attachView(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.act_student_attercances_record
    }

    override fun initData() {
        // Missing extras become empty strings, which the checks below treat as invalid entry.
        classId = intent?.getStringExtra("classId") ?: ""
        studentId = intent?.getStringExtra("studentId") ?: ""
        studentName = intent?.getStringExtra("studentName") ?: ""
        // finish() only schedules closing, so the rest of initData still runs and reads MMKV keys
        // built from the possibly empty classId.
        if (classId.isNotEmpty()) {
            if (studentId.isEmpty()) {
                ToastUtils.showShort("进入异常!")
                finish()
            }
        } else {
            ToastUtils.showShort("进入异常!")
            finish()
        }
        // The key is per class: classId "12" reads "key_levels_12". An absent or empty value
        // leaves levels null, and the filter button then shows its no-options toast.
        val levelStr = MMKV.defaultMMKV().decodeString("key_levels_$classId", "") ?: ""
        if (levelStr.isNotEmpty()) {
            levels = JsonUtils.parseList(levelStr) as ArrayList<Map<String, Any>>
        }
        // When the key is absent the default "-1" is parsed, matching the field's initial value.
        levelIden = (MMKV.defaultMMKV().decodeString("class_levelIden_$classId", "-1") ?: "").toInt()
    }

    override fun initView() {
        title_view?.setTitle("${studentName}的考勤记录")
        // The filter icon is built in code and sized square to margin_20. The clicks are handled
        // by the rl_btn container, not by the image.
        val btnView = ImageView(this)
        btnView.setImageResource(R.mipmap.ic_alpha_filter)
        rl_btn.setPadding(0, 0, 0, 0)
        rl_btn.addView(btnView)
        val imgSize = getDimenPixelSize(this, R.dimen.margin_20)
        btnView.setViewSize(imgSize, imgSize)
        rl_btn.setOnClickListener(this)
        ll_export.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ll_export -> {  //导出记录
                // 800ms 内的重复点击不处理
                val currentTimeMillis = System.currentTimeMillis()
                // The timestamp is updated even when the click is ignored. For example, with the
                // last click at 1000 and now at 1500, the gap of 500 is under 800, so this tap
                // does nothing but still moves the mark to 1500.
                val isNotFastClick = currentTimeMillis - ClickGuard.lastClickTime >= 800L
                ClickGuard.lastClickTime = currentTimeMillis
                if (isNotFastClick) {
                    supportFragmentManager.showDoubleToast(
                        "submitConfirm",
                        "确认导出学员[$studentName]考勤记录?",
                        "取消",
                        "导出"
                    ) {
                        // If storage permission is missing, the request uses code 1000.
                        // onPermissionsGranted matches that code to start the export once the user
                        // grants it.
                        val storagePermissions = PermissionHelper.getPermissions("STORAGE")
                        if (EasyPermissions.hasPermissions(this, *storagePermissions)) {
                            exportRecords()
                        } else {
                            EasyPermissions.requestPermissions(
                                this,
                                "需要储存空间权限，存放导出的文件!",
                                1000,
                                *storagePermissions
                            )
                        }
                    }
                }
            }
            R.id.rl_btn -> {  //筛选
                val currentTimeMillis = System.currentTimeMillis()
                val isNotFastClick = currentTimeMillis - ClickGuard.lastClickTime >= 800L
                ClickGuard.lastClickTime = currentTimeMillis
                if (isNotFastClick) {
                    if (levels != null && levels!!.isNotEmpty()) {
                        // The popup is built once, from the levels' "name" values with index 0
                        // preselected. Later taps reuse it as is.
                        if (filterDialog == null) {
                            filterDialog = WheelPickerPopup(this, "筛选考勤记录")
                            val list = levels!!.map { it.getValueOrDefault("name", "") }
                            filterDialog?.setItems(list, 0, "")
                            filterDialog?.selectionListener = AttendanceItemCallback(this)
                        }
                        // The popup is anchored to the record list.
                        filterDialog?.showAtBottom(rcv)
                    } else {
                        ToastUtils.showShort("没有筛选项!")
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    override fun loadData() {
        // -1 means no level filter, so the first request omits levelIden and leaves the cached
        // field untouched.
        loadRecords(-1)
    }

    override fun onEnter(data: RequestParams) {
    }

    override fun onLeave(data: RequestParams) {
        // Receives the loadRecords result. Only "0000" fills the list, and every other code ends
        // in the error state.
        when (data.getCode()) {
            "0000" -> {
                // The count falls back to 0 when the response lacks absenteeismCount.
                val absent =
                    "本学期缺勤次数：${data.getValue("absenteeismCount", 0)}"
                rtv_absent_from_work?.text = absent
                val list = data.getMapList() as MutableList<Map<String, Any>>
                if (list.isEmpty()) {
                    statusView?.showEmpty()
                } else {
                    statusView?.showContent()
                }
                // The first successful response creates the adapter and sets up the RecyclerView
                // once. Later responses, such as after filtering, only swap the list, so item
                // decorations are not stacked.
                if (adapter == null) {
                    adapter = StudentAttendancesRecordAdapter(list).also { itemAdaper ->
                        itemAdaper.setOnItemClickListener(NoopItemClickListener)
                    }
                    rcv.layoutManager = LinearLayoutManager(this)
                    rcv.setHasFixedSize(true)
                    rcv.addItemDecoration(
                        LinearItemDecoration(
                            getDimenPixelSize(
                                this,
                                R.dimen.margin_1
                            )
                        )
                    )
                    rcv.adapter = adapter
                } else {
                    adapter!!.setList(list)
                }
                // All records arrive in one response, so the refresh layout is told there is
                // nothing more to load.
                refreshLayout?.setNoMoreData(true)
            }
            "0003" -> {
                reLogin()
                statusView?.showError()
            }
            else -> {
                ToastUtils.showShort(data.getMessage())
                statusView?.showError()
            }
        }
    }

    override fun onResult(data: RequestParams) {
    }

    override fun onNext(data: RequestParams) {
    }

    override fun onWarn(data: RequestParams) {
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        super.onPermissionsGranted(requestCode, perms)
        // Only the export's request code triggers exportRecords; other grants are left to the base
        // class.
        if (requestCode == 1000) {
            exportRecords()
        }
    }

    override fun onAttach(data: RequestParams) {
    }

    /**
     * 导出考勤记录
     */
    private fun exportRecords() {
        // Carries the same class, student and current levelIden as the last load, plus a fixed
        // type of 1.
        val rp = RequestParams(null)
        rp.put("token", MMKV.mmkvWithID("userLoginInfoFile").decodeString("userToken", ""))
        rp.put("type", 1)
        rp.put("studentId", studentId)
        rp.put("classId", classId)
        rp.put("levelIden", levelIden)

        // The second-level timestamp gives each export its own file name.
        val format = DateFormatter.getSafeDateFormat("yyyy年MM月dd日 HH时mm分ss秒")
        val now = DateFormatter.formatNow(format)
        val fileName = "学员[${studentName}]出勤记录($now)"
        setLoading(true, "记录导出中...", LoadStatus.OPERATE)
        // One JSON string is both signed and encrypted below, so the sign is computed over the
        // unencrypted form.
        val params = rp.toJson()
        object : FilePathCallback(fileName) {
            // Each terminal callback (error, cancel, response) clears the loading state so the
            // overlay cannot stay up.
            override fun onError(call: Call?, e: java.lang.Exception?, id: Int) {
                super.onError(call, e, id)
                setLoading(false)
                LogUtils.e("导出失败:$e")
                val statusView = SnackbarUtils.with(rcv)
                statusView.setMessage("记录导出失败！")
                statusView.showError(false)
            }

            override fun onCancel(call: Call?, id: Int) {
                super.onCancel(call, id)
                setLoading(false)
            }

            override fun onResponse(response: String, id: Int) {
                super.onResponse(response, id)
                setLoading(false)

                val successStatusView = SnackbarUtils.with(rcv)
                successStatusView.setMessage("记录导出成功！")
                successStatusView.showSuccess(true)

                // The response string is shown to the user as the saved file's path.
                showLongToast(this@StudentAttendancesRecordActivity, "保存路径为：$response")
            }
        }.let { callback ->
            LogUtils.d("请求导出")
            val sign = SignUtils.sign(params, Check.getKey())
            // The connection timeout is 20000 ms, i.e. 20 seconds.
            OkHttpUtils.post().url("https://api.service.example/api/classRecord/exportRecord")
                .tag(requestTag)
                .addParams("json", AesUtil.encrypt(params))
                .addParams("sign", sign)
                .build()
                .connTimeOut(20000)
                .execute(callback)
        }
    }

    /**
     * 加载历史记录
     */
    fun loadRecords(levelIden: Int) {
        val params = RequestParams(null)
        params.put("token", MMKV.mmkvWithID("userLoginInfoFile").decodeString("userToken", ""))
        params.put("classId", classId)
        params.put("studentId", studentId)
        // -1 is the "no filter" value: the parameter is omitted and the field kept. Any other
        // level is sent and remembered, so a later export uses the same filter.
        if (levelIden != -1) {
            params.put("levelIden", levelIden)
            this@StudentAttendancesRecordActivity.levelIden = levelIden
        }
        val status = LoadStatus.LAYOUT
        presenter.checkViewAttached()
        presenter.view?.showLoading("加载中...", status)
        val requestBody = params.buildSignedForm()
        // The request runs via SchedulerUtil.ioToMain. On success it restores the load status and
        // hands the result to onLeave; on failure the presenter's view shows the error. The
        // disposable is handed to the presenter.
        val disposable = ApiServiceHolder.service.getAttendanceRecords(requestBody)
            .compose(SchedulerUtil.ioToMain())
            .subscribe({ result ->
                presenter.view?.apply {
                    setLoadStatus(status)
                    onLeave(result)
                }
            }, { throwable ->
                presenter.view?.showError(throwable, status)
            })
        presenter.addSubscription(disposable)
    }

    /** Shows or hides the loading state in the given mode (the export's callback calls it). */
    fun setLoading(show: Boolean, msg: String? = null, status: LoadStatus? = LoadStatus.OPERATE) {
        // Forwards to updateLoadState with a fixed trailing argument of 0.
        updateLoadState(show, msg, status, 0)
    }
}
