/*
 * Shows one student's homework records for a class in a list, lets the teacher narrow them by a
 * level picked from a wheel popup, and exports them to a file. initData reads the class, student
 * and name from the intent and the cached level list and level from MMKV. loadData then calls
 * loadRecords, which sends a signed request through the presenter; the answer comes back in
 * onNext. Export goes through a confirm dialog, then a storage permission check (or the grant
 * callback), then exportRecords, whose ExportCallback hides the progress and reports the outcome.
 * classId and studentId are lateinit, so loadRecords or exportRecords running before initData
 * throws UninitializedPropertyAccessException.
 */
package com.telriro.teacher.ui.classManager.activity

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import cheung.aescheck.Check
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.LogUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseWhiteStatusActivity
import com.telriro.teacher.base.bean.LoadStatus
import com.telriro.teacher.ui.classManager.adapter.StudentWorksRecordAdapter
import com.telriro.teacher.utils.okhttp.OkHttpUtils
import com.telriro.teacher.utils.okhttp.callback.FilePathCallback
import com.telriro.teacher.view.LinearItemDecoration
import com.tencent.mmkv.MMKV
import com.vmadalin.easypermissions.EasyPermissions
import common.DateFormatter
import com.blankj.utilcode.util.SnackbarUtils
import app.base.listener.ContactCallback
import app.dialog6.showDoubleToast
import app.util2.buildSignedForm
import app.util2.getDimenPixelSize
import app.util2.getMapList
import app.util2.getValueOrDefault
import app.util2.reLogin
import app.util2.setViewSize
import app.util2.showLongToast
import kotlinx.android.synthetic.main.activity_student_works_record.*
import app.classmanager.callback.NoOpItemClickListener
import app.classmanager.callback.WorksRecordItemClickListener
import app.rx.ApiServiceHolder
import app.helpers.SchedulerUtil
import okhttp3.Call
import com.blankj.utilcode.constant.PermissionConstants as PermissionHelper
import app.filter.WheelPickerPopup
import app.loader.DetailPresenter
import app.loader.DetailStatusConsumer
import request.JsonUtils
import request.RequestParams
import request.add
import request.getValue
import app.export.AesUtil
import app.export.ClickGuard
import app.export.SignUtils

class StudentWorksRecordActivity : BaseWhiteStatusActivity(), ContactCallback, View.OnClickListener {
    private var adapter: StudentWorksRecordAdapter? = null
    private var filterPopup: WheelPickerPopup? = null
    /**
     * Level options for this class, parsed from the MMKV string cached under
     * "key_levels_<classId>"; it stays null when nothing is cached, and the filter button then
     * only shows a toast.
     */
    var filterList: ArrayList<Map<String, Any>>? = null
    private lateinit var classId: String
    private lateinit var studentId: String
    private lateinit var studentName: String
    /**
     * Level sent with an export; it starts from the cached value and is overwritten whenever
     * loadRecords gets a label other than -1.
     */
    private var levelIden: Int = -1

    private val presenter by lazy { DetailPresenter() }

    /**
     * The lazy presenter is created and attached while the activity is constructed, and it is
     * detached in onDestroy.
     */
    init {
        presenter.attachView(this)
    }

    override fun onEnter(data: RequestParams) {}

    override fun onResult(data: RequestParams) {}

    /**
     * On "0000" the list is filled; on "0003" reLogin runs and the error state is shown; any other
     * code toasts the server message and shows the error state.
     */
    override fun onNext(data: RequestParams) {
        when (data.code) {
            "0000" -> {
                // A missing "lackWorkCount" falls back to 0.
                rtv_absent_from_work?.text = StringBuilder("本学期缺交作业次数：").append(data.getValue("lackWorkCount", 0)).toString()
                val recordList = data.getMapList() as MutableList<Map<String, Any>>
                if (recordList.isEmpty()) {
                    statusView?.showEmpty()
                } else {
                    statusView?.showContent()
                }
                // The adapter and RecyclerView setup happen only on the first successful response.
                // Later responses just swap the data, so the item decoration is never added twice,
                // which would stack the spacing.
                if (adapter == null) {
                    adapter = StudentWorksRecordAdapter(recordList)
                    adapter?.setOnItemClickListener(NoOpItemClickListener.instance)
                    rcv.layoutManager = LinearLayoutManager(this)
                    rcv.setHasFixedSize(true)
                    rcv.addItemDecoration(LinearItemDecoration(getDimenPixelSize(this, R.dimen.dp_6)))
                    rcv.adapter = adapter
                } else {
                    adapter?.setList(recordList)
                }
                // loadRecords sends no page parameter, so each response is treated as the whole
                // list and load-more is switched off.
                refreshLayout?.setNoMoreData(true)
            }
            "0003" -> {
                reLogin()
                statusView?.showError()
            }
            else -> {
                ToastUtils.showShort(data.message)
                statusView?.showError()
            }
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        super.onPermissionsGranted(requestCode, perms)
        // 1000 is the request code passed to requestPermissions in the export click handler, so a
        // grant for it resumes the export.
        if (requestCode == 1000) {
            exportRecords()
        }
    }

    override fun onLeave(data: RequestParams) {}

    override fun getLayoutId(): Int = R.layout.activity_student_works_record

    override fun initData() {
        classId = intent?.getStringExtra("classId") ?: ""
        studentId = intent?.getStringExtra("studentId") ?: ""
        studentName = intent?.getStringExtra("studentName") ?: ""
        if (classId.isEmpty() || studentId.isEmpty()) {
            ToastUtils.showShort("进入异常!")
            finish()
        }
        val levels = MMKV.defaultMMKV().decodeString("key_levels_$classId", "") ?: ""
        if (levels.isNotEmpty()) {
            filterList = JsonUtils.parseList(levels) as ArrayList<Map<String, Any>>
        }
        // A missing key yields "-1", which parses to -1.
        levelIden = Integer.parseInt((MMKV.defaultMMKV().decodeString("class_levelIden_$classId", "-1") ?: ""))
    }

    override fun onAttach(data: RequestParams) {}

    override fun initView() {
        title_view?.setTitle("${studentName}的作业记录")
        val moreBtn = ImageView(this)
        moreBtn.setImageResource(R.drawable.ic_filter)
        rl_btn.setPadding(0, 0, 0, 0)
        rl_btn.addView(moreBtn)
        val moreIconSize = getDimenPixelSize(this, R.dimen.dp_25)
        setViewSize(moreBtn, moreIconSize, moreIconSize)
        rl_btn.setOnClickListener(this)
        ll_export.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.rl_btn -> {
                // ignore clicks within 800ms of the previous one
                val currentTime = System.currentTimeMillis()
                // ClickGuard.lastClickTime is shared by both buttons and is updated even for
                // ignored taps. With a last tap at 10,000 ms and a new one at 10,500, the gap of
                // 500 is under 800, so the tap is dropped and the clock moves to 10,500. A burst
                // of taps stays ignored until an 800 ms pause.
                val isValidClick = currentTime - ClickGuard.lastClickTime >= 800L
                ClickGuard.lastClickTime = currentTime
                if (isValidClick) {
                    if (!(filterList.isNullOrEmpty())) {
                        // The popup and its item names are built once, so later changes to
                        // filterList do not reach an existing popup.
                        if (filterPopup == null) {
                            filterPopup = WheelPickerPopup(this, "筛选作业记录")
                            val items: MutableList<String> = ArrayList()
                            filterList?.forEach { map ->
                                items.add(map.getValueOrDefault("name", ""))
                            }
                            // defaultIndex is 0, so the first level is preselected.
                            filterPopup?.setItems(items, defaultIndex, "")
                            filterPopup?.selectionListener = WorksRecordItemClickListener(this)
                        }
                        filterPopup?.showAtBottom(rcv)
                    } else {
                        ToastUtils.showShort("没有筛选项!")
                    }
                }
            }
            R.id.ll_export -> {
                // ignore clicks within 800ms of the previous one
                val currentTime = System.currentTimeMillis()
                val isValidClick = currentTime - ClickGuard.lastClickTime >= 800L
                ClickGuard.lastClickTime = currentTime
                if (isValidClick) {
                    // The callback given to the dialog checks for storage permission and either
                    // exports right away or asks for it with request code 1000.
                    supportFragmentManager.showDoubleToast("submitConfirm", "确认导出学员[${studentName}]作业记录?", "取消", "导出", cancelCallback = {
                        val storagePermissions = PermissionHelper.getPermissions("STORAGE")
                        if (EasyPermissions.hasPermissions(this, *storagePermissions)) {
                            exportRecords()
                        } else {
                            EasyPermissions.requestPermissions(this, "需要储存空间权限，存放导出的文件!", 1000, *storagePermissions)
                        }
                    })
                }
            }
        }
    }

    fun exportRecords() {
        val param = RequestParams(null)
        // The token is read from the "userLoginInfoFile" MMKV store and falls back to an empty
        // string.
        val token = MMKV.mmkvWithID("userLoginInfoFile").decodeString("userToken", "")
        param.add("token", token)
        param.add("type", 2)
        param.add("studentId", studentId)
        param.add("classId", classId)
        // levelIden is whatever the last filtered load or the cached value left, so the export
        // matches the level currently shown.
        param.add("levelIden", levelIden)
        // The file name carries a timestamp down to the second, so exports made in different
        // seconds get different names.
        val fileName = StringBuilder().append("学员[")
                .append(studentName)
                .append("]作业记录(")
                .append(DateFormatter.formatNow(DateFormatter.getSafeDateFormat("yyyy年MM月dd日 HH时mm分ss秒")))
                .append(')').toString()
        showProgress(true, "记录导出中...", LoadStatus.OPERATE)
        // The JSON is serialized once. The signature is computed over this plain text with the key
        // from Check.getKey, while the "json" field carries the AesUtil-encrypted form.
        val req = param.toJson()
        val callback = ExportCallback(fileName, this)
        val key = Check.getKey()
        val sign = SignUtils.sign(req, key)
        // The request is tagged with httpTag and uses a 20,000 ms connect timeout.
        OkHttpUtils.post()
                .url("https://api.school-records.example/api/classRecord/exportRecord")
                .tag(httpTag)
                .addParams("json", AesUtil.encrypt(req))
                .addParams("sign", sign)
                .build()
                .connTimeOut((20 * 1000).toLong())
                .execute(callback)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    override fun onWarn(data: RequestParams) {}

    override fun loadData() {
        loadRecords(-1)
    }

    /**
     * A label of -1 sends no levelIden and leaves the field unchanged. Any other label is both
     * sent and stored for later exports.
     */
    fun loadRecords(label: Int) {
        val params = RequestParams(null)
        params.add("token", MMKV.mmkvWithID("userLoginInfoFile").decodeString("userToken", ""))
        params.add("classId", classId)
        params.add("studentId", studentId)
        if (label != -1) {
            params.add("levelIden", label)
            levelIden = label
        }
        val status = LoadStatus.LAYOUT
        presenter.checkViewAttached()
        // The loading state uses LAYOUT mode, and the same mode is handed to both result
        // consumers.
        presenter.view?.showLoading("加载中...", status)
        val disposable = ApiServiceHolder.service.getWorksRecord(params.buildSignedForm())
                .compose(SchedulerUtil.ioToMain())
                .subscribe(DetailStatusConsumer(presenter, status, 2), DetailStatusConsumer(presenter, status, 3))
        // The disposable is registered with the presenter rather than kept by the activity.
        presenter.addSubscription(disposable)
    }

    /**
     * Saves the downloaded file under the given name through FilePathCallback. Each terminal
     * callback hides the activity's progress after calling super.
     */
    class ExportCallback(fileName: String, private val activity: StudentWorksRecordActivity) : FilePathCallback(fileName) {

        override fun onCancel(request: Call?, ratio: Int) {
            super.onCancel(request, ratio)
            activity.showProgress(false)
        }

        /**
         * Failure is logged with the exception and shown as an error snackbar anchored on the
         * list.
         */
        override fun onError(request: Call?, exception: Exception?, ratio: Int) {
            super.onError(request, exception, ratio)
            activity.showProgress(false)
            LogUtils.e("导出失败:$exception")
            val statusViewHelper = SnackbarUtils.with(activity.rcv)
            statusViewHelper.setMessage("记录导出失败！")
            statusViewHelper.showError(false)
        }

        /**
         * The response string is shown to the user as the saved file's path.
         */
        override fun onResponse(response: String, id: Int) {
            super.onResponse(response, id)
            activity.showProgress(false)
            val statusViewHelper = SnackbarUtils.with(activity.rcv)
            statusViewHelper.setMessage("记录导出成功！")
            statusViewHelper.showSuccess(true)
            ::showLongToast.invoke(activity, "保存路径为：$response")
        }
    }

    companion object {
        private const val defaultIndex = 0
    }

    /** Shows or hides the loading state in the given mode (the export's callback calls it). */
    fun showProgress(show: Boolean, msg: String? = null, status: LoadStatus? = LoadStatus.OPERATE) {
        // Every caller in this class goes through here, passing 0 as the last argument to
        // updateLoadState.
        updateLoadState(show, msg, status, 0)
    }

    /** The tag of this screen's requests ([requestTag]). */
    val httpTag: Long
        get() = requestTag
}
