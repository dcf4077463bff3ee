/*
 * Shows one student's exam records in a class, lets the teacher filter them by a stored level
 * list, and exports them to a file. initData reads the class and student ids from the intent and
 * restores the cached filter options and the last level from MMKV. loadData then runs
 * loadExamRecords, an Rx request routed through the presenter, and the result comes back in
 * onExamRecordList, which fills or refreshes the adapter and status view. Export asks for
 * confirmation and checks storage permission, then posts an encrypted, signed request whose
 * outcome ExportRecordCallback reports. loadExamRecords stores any real level in levelIden, which
 * the export then sends.
 */
package com.telriro.teacher.ui.classManager.activity

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.classmanager.callback.ExamRecordItemClickListener
import app.classmanager.callback.ExamRecordSelectListener
import cheung.aescheck.Check
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.LogUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseWhiteStatusActivity
import com.telriro.teacher.base.bean.LoadStatus
import com.telriro.teacher.ui.classManager.adapter.StudentExamRecordAdapter
import com.telriro.teacher.utils.okhttp.OkHttpUtils
import com.telriro.teacher.utils.okhttp.callback.FilePathCallback
import com.telriro.teacher.view.LinearItemDecoration
import com.telriro.teacher.view.customView.RTextView
import com.telriro.teacher.view.customView.TitleBackView
import com.tencent.mmkv.MMKV
import com.vmadalin.easypermissions.EasyPermissions
import app.export.AesUtil
import app.export.ClickGuard
import app.export.SignUtils
import app.base.listener.ContactCallback
import app.dialog6.showDoubleToast
import app.util2.buildSignedForm
import app.util2.getDimenPixelSize
import app.util2.getMapList
import app.util2.getValueOrDefault
import app.util2.reLogin
import app.util2.setViewSize
import app.util2.showLongToast
import okhttp3.Call
import helper.DateFormatter
import com.blankj.utilcode.util.SnackbarUtils
import app.rx.ApiServiceHolder
import app.helpers.SchedulerUtil
import app.export.PermissionHelper
import app.filter.WheelPickerPopup
import app.loader.DetailPresenter
import app.loader.DetailStatusConsumer
import request.JsonUtils
import request.RequestParams

class StudentExamRecordActivity : BaseWhiteStatusActivity(), ContactCallback,
    View.OnClickListener {

    /**
     * 学员信息
     */
    lateinit var studentId: String
    /**
     * Like studentId, this is set in initData and becomes an empty string when the intent lacks
     * the extra.
     */
    lateinit var studentName: String
    lateinit var classId: String
    /**
     * Created on the first filter tap and reused afterwards, so its items are filled only once.
     */
    var filterDialog: WheelPickerPopup? = null
    //筛选项
    var filterOptions: ArrayList<Map<String, Any?>>? = null
    val presenter by lazy { DetailPresenter() }
    //选中的层级ID
    var levelIden: Int = -1
    var adapter: StudentExamRecordAdapter? = null
    /**
     * Backing store for findCachedView, keyed by view id.
     */
    val viewCache: MutableMap<Int, View> = LinkedHashMap()

    init {
        // Attaching in init forces the lazy presenter to be created during construction; onDestroy
        // detaches it.
        presenter.attachView(this)
    }

    override fun onEnter(params: RequestParams) {

    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        super.onPermissionsGranted(requestCode, perms)
        if (requestCode == 1000) {
            exportRecords()
        }
    }

    override fun onLeave(params: RequestParams) {

    }

    override fun onExamRecordList(params: RequestParams) {
        // "0000" is handled as success and "0003" sends the user to log in again; any other code
        // shows the server's message and the error state.
        val code = params.getCode()
        when (code) {
            "0000" -> {
                val result = getMapList(params) as MutableList<Map<String, Any>>
                (findCachedView(R.id.rtv_absent_from_work) as RTextView?)?.text = "本学期总计：${result.size}条考试记录"
                // An empty result switches the status view to its empty page, while the header
                // still reads a total of 0 records.
                if (result.isEmpty()) {
                    statusView?.showEmpty()
                } else {
                    statusView?.showContent()
                }
                // The RecyclerView is set up only on the first successful load; later loads just
                // swap the list, so the item decoration is never added twice.
                if (adapter == null) {
                    adapter = StudentExamRecordAdapter(result)
                    adapter!!.setOnItemClickListener(ExamRecordItemClickListener.INSTANCE)

                    (findCachedView(R.id.rcv) as RecyclerView).layoutManager = LinearLayoutManager(this)
                    (findCachedView(R.id.rcv) as RecyclerView).setHasFixedSize(true)
                    (findCachedView(R.id.rcv) as RecyclerView).addItemDecoration(
                        LinearItemDecoration(getDimenPixelSize(this, 2131165814))
                    )
                    (findCachedView(R.id.rcv) as RecyclerView).adapter = adapter
                } else {
                    adapter?.setList(result)
                }
                // All records arrive in one response, so the refresh layout is told there is
                // nothing more to page in.
                refreshLayout?.setNoMoreData(true)
            }
            "0003" -> {
                this.reLogin()
                statusView?.showError()
            }
            else -> {
                ToastUtils.showShort(params.getMessage())
                statusView?.showError()
            }
        }
    }

    override fun onAttach(params: RequestParams) {

    }

    override fun initData() {
        classId = this.intent?.getStringExtra("classId") ?: ""
        studentId = this.intent?.getStringExtra("studentId") ?: ""
        studentName = this.intent?.getStringExtra("studentName") ?: ""
        // Either missing id makes the screen unusable, so it shows a toast and closes.
        if (classId.isEmpty()) {
            ToastUtils.showShort("进入异常!")
            finish()
        } else if (studentId.isEmpty()) {
            ToastUtils.showShort("进入异常!")
            finish()
        }
        // Filter options are cached per class as a JSON list; with no cached string, filterOptions
        // stays null and the filter button only shows a toast.
        var mFilterStr = MMKV.defaultMMKV().decodeString("key_levels_$classId", "") ?: ""
        if (mFilterStr.isNotEmpty()) {
            filterOptions = JsonUtils.parseList(mFilterStr) as ArrayList<Map<String, Any?>>?
        }
        val levelIdent = MMKV.defaultMMKV().decodeString("class_levelIden_$classId", "-1")
        // The saved level is stored as a string, and "-1" is the default when nothing was saved.
        levelIden = (levelIdent ?: "").toInt()
    }

    override fun getLayoutId(): Int {
        return 2131492978
    }

    override fun initView() {
        (findCachedView(R.id.title_view) as TitleBackView?)?.setTitle("${studentName}的考试记录")
        val viewRight = ImageView(this)
        viewRight.setImageResource(2131558523)
        (findCachedView(R.id.rl_btn) as RelativeLayout).setPadding(0, 0, 0, 0)
        (findCachedView(R.id.rl_btn) as RelativeLayout).addView(viewRight)
        //设置右侧图片大小
        val width = getDimenPixelSize(
            this,
            2131165819
        )
        // The same dimension is used for both width and height, so the icon stays square.
        viewRight.setViewSize(width, width)
        (findCachedView(R.id.rl_btn) as RelativeLayout).setOnClickListener(this)
        (findCachedView(R.id.ll_export) as LinearLayout).setOnClickListener(this)
    }

    override fun onNext(params: RequestParams) {
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.rl_btn -> {
                // clicks within 800 ms of the previous one are ignored
                val currentTimeMillis = System.currentTimeMillis()
                // If the last tap was at 1000 ms and this one is at 1500 ms, the gap of 500 is
                // under 800, so it is ignored. The timestamp is still updated, so a run of rapid
                // taps keeps being ignored.
                val clickable = currentTimeMillis - ClickGuard.lastClickTime >= 800L
                ClickGuard.lastClickTime = currentTimeMillis
                if (!clickable) {
                    return
                }
                // Filtering needs the level list restored in initData; null and empty are treated
                // the same.
                if (filterOptions.isNullOrEmpty()) {
                    ToastUtils.showShort("没有筛选项!")
                    return
                }
                // The names are read only when the popup is built, so later changes to
                // filterOptions are not shown in an existing popup.
                if (filterDialog == null) {
                    filterDialog = WheelPickerPopup(this, "筛选考试记录")
                    val list = filterOptions!!
                        .map { getValueOrDefault(it, "name", "") }
                    // Each option contributes its "name" entry, or an empty string when that entry
                    // is missing.
                    filterDialog?.setItems(list, 0, "")
                    filterDialog?.selectionListener = ExamRecordSelectListener(this)
                }
                filterDialog?.showAtBottom(findCachedView(R.id.rcv) as RecyclerView)
            }
            R.id.ll_export -> {
                // clicks within 800 ms of the previous one are ignored
                val currentTimeMillis = System.currentTimeMillis()
                // Both buttons share ClickGuard.lastClickTime, so tapping export within 800 ms of
                // the filter button, or the reverse, is also ignored.
                val clickable = currentTimeMillis - ClickGuard.lastClickTime >= 800L
                ClickGuard.lastClickTime = currentTimeMillis
                if (!clickable) {
                    return
                }
                // The trailing block holds the permission check and the export itself.
                supportFragmentManager.showDoubleToast(
                    "submitConfirm",
                    "确认导出学员[${studentName}]考试记录?",
                    "取消", "导出"
                ) {
                    val writeStoragePermissions = PermissionHelper
                        .getPermissions("STORAGE")
                    // When the permission is already held, the export starts at once; otherwise it
                    // continues from onPermissionsGranted.
                    if (EasyPermissions.hasPermissions(this, *writeStoragePermissions)) {
                        exportRecords()
                    } else {
                        // Request code 1000 is the same value onPermissionsGranted checks before
                        // calling exportRecords.
                        EasyPermissions.requestPermissions(
                            this,
                            "需要储存空间权限，存放导出的文件!",
                            1000, *writeStoragePermissions
                        )
                    }
                }
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    override fun onWarn(params: RequestParams) {
    }

    /**
     * 刷新考试记录
     */
    override fun loadData() {
        // Passing -1 sends no levelIden and leaves the stored level unchanged.
        loadExamRecords(-1)
    }


    fun exportRecords() {
        val params = RequestParams(null)
        params.put(
            "token",
            MMKV.mmkvWithID("userLoginInfoFile")
                .decodeString("userToken", "")
        )
        params.put("type", 3)
        params.put("studentId", studentId)
        params.put("classId", classId)
        // Unlike the list request, this always sends levelIden, even when it is still -1.
        params.put("levelIden", levelIden)
        // The title includes the current time, so repeated exports get different names; it is
        // passed as the path argument of ExportRecordCallback.
        val title = "学员[${studentName}]考试记录(${DateFormatter.formatNow(DateFormatter.getSafeDateFormat("yyyy年MM月dd日 HH时mm分ss秒"))})"
        // Every outcome of ExportRecordCallback (cancel, error, response) hides this loading state
        // again.
        toggleLoading(true, "记录导出中...", LoadStatus.OPERATE)
        val json = params.toJson()
        val callback = ExportRecordCallback(title, this)
        val tag = requestTag
        LogUtils.d("请求导出")
        val key = Check.getKey()
        // The signature is computed over the plain JSON, while the body carries the AES-encrypted
        // form of that same JSON.
        val sign = SignUtils.sign(json, key)
        OkHttpUtils.post()
            .url("https://api.example/api/classRecord/exportRecord")
            .tag(tag)
            .addParams("json", AesUtil.encrypt(json))
            .addParams("sign", sign)
            .build()
            .connTimeOut(20000L)
            .execute(callback)
    }

    /**
     * 考试记录列表
     */
    fun loadExamRecords(levelIden: Int) {
        val params = RequestParams(null)
        params.put(
            "token",
            MMKV.mmkvWithID("userLoginInfoFile")
                .decodeString("userToken", "")
        )
        params.put("classId", classId)
        params.put("studentId", studentId)
        // loadExamRecords(5) sends levelIden 5 and stores 5 in the field; loadExamRecords(-1)
        // sends neither and keeps whatever level was stored.
        if (levelIden != -1) {
            params.put("levelIden", levelIden)
            this.levelIden = levelIden
        }
        val status = LoadStatus.LAYOUT
        // The loading state uses LAYOUT mode here, unlike the OPERATE mode used for export.
        presenter.checkViewAttached()
        presenter.view?.showLoading("加载中...", status)
        // As subscribe's first and second arguments, the two consumers receive the success value
        // and the error respectively.
        val disposable = ApiServiceHolder.service.getStudentExamRecords(params.buildSignedForm())
            .compose(SchedulerUtil.ioToMain())
            .subscribe(
                DetailStatusConsumer(presenter, status, 0),
                DetailStatusConsumer(presenter, status, 1)
            )
        // The presenter keeps the disposable so the subscription is tied to its lifetime.
        presenter.addSubscription(disposable)
    }


    /**
     * Looks up a view once and keeps it by id.
     */
    fun findCachedView(id: Int): View? {
        // Only non-null lookups are cached, so an id that is not found is looked up again on the
        // next call.
        var view = viewCache[id]
        if (view == null) {
            view = findViewById<View>(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }

    /**
     * Holds the activity so that each outcome can hide the loading state and show feedback on the
     * list view.
     */
    class ExportRecordCallback(
        path: String,
        val activity: StudentExamRecordActivity
    ) : FilePathCallback(path) {
        override fun onCancel(call: Call?, id: Int) {
            super.onCancel(call, id)
            activity.toggleLoading(false)
        }

        override fun onError(call: Call?, e: Exception?, id: Int) {
            super.onError(call, e, id)
            activity.toggleLoading(false)
            LogUtils.e("导出失败:${e?.toString()}")
            // Failure feedback is a snackbar anchored to the record list, and the exception is
            // logged.
            val statusViewHelper = SnackbarUtils.with(activity.findCachedView(R.id.rcv) as RecyclerView)
            statusViewHelper.setMessage("记录导出失败！")
            statusViewHelper.showError(false)
        }

        override fun onResponse(response: String, id: Int) {
            super.onResponse(response, id)
            activity.toggleLoading(false)
            val statusViewHelper = SnackbarUtils.with(activity.findCachedView(R.id.rcv) as RecyclerView)
            statusViewHelper.setMessage("记录导出成功！")
            statusViewHelper.showSuccess(true)
            // The response string is shown to the user as the saved file's path.
            showLongToast(activity, "保存路径为：$response")
        }
    }

    /** Shows or hides the loading state in the given mode (the export's callback calls it). */
    fun toggleLoading(show: Boolean, msg: String? = null, status: LoadStatus? = LoadStatus.OPERATE) {
        // Defaults let the callbacks hide the loading state with just false, keeping OPERATE mode.
        updateLoadState(show, msg, status, 0)
    }
}
