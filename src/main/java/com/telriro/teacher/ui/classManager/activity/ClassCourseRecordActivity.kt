/*
 * Shows one class's course records for the current term, lets the teacher narrow them by level and
 * exports the checked records to a file. The presenter is attached in the init block and detached
 * in onDestroy, so every request runs while the activity is its view. Loading runs from loadData
 * through the companion loadRecords; onReset then shows a response's status code and record list
 * in the RecyclerView and status view. Export runs from the rtv_export button through a
 * confirmation dialog and a storage permission check to exportRecords. ExportCallback then clears
 * the loading state and reports the saved path.
 */
package com.telriro.teacher.ui.classManager.activity

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import app.rx.ApiServiceHolder
import app.classmanager.callback.ActivityClickListener
import app.classmanager.callback.ClassRecordItemClickListener
import cheung.aescheck.Check
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.LogUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseWhiteStatusActivity
import com.telriro.teacher.base.MyApplication
import com.telriro.teacher.base.bean.LoadStatus
import com.telriro.teacher.ui.classManager.adapter.ClassCourseRecordAdapter
import com.telriro.teacher.utils.okhttp.OkHttpUtils
import com.telriro.teacher.utils.okhttp.callback.FilePathCallback
import com.telriro.teacher.view.LinearItemDecoration
import com.tencent.mmkv.MMKV
import com.vmadalin.easypermissions.EasyPermissions
import app.dialog6.showDoubleToast
import app.export.AesUtil
import app.export.ClickGuard
import app.export.SelectModeBar
import app.export.SignUtils
import app.filter.WheelPickerPopup
import app.helpers.SchedulerUtil
import http.JsonUtils
import http.RequestParams
import kotlinx.android.synthetic.main.class_activity_course_record.*
import app.base.listener.CartCallback
import app.loader.ReviewPresenter
import app.loader.ReviewStatusConsumer
import network.ExportCallTag
import com.blankj.utilcode.constant.PermissionConstants as PermissionHelper
import io.reactivex.internal.functions.Functions
import ui.DateFormatter
import com.blankj.utilcode.util.SnackbarUtils
import app.util2.buildSignedForm
import app.util2.getDimenPixelSize
import app.util2.getMapList
import app.util2.getValueOrDefault
import app.util2.reLogin
import app.util2.setViewSize
import app.util2.showLongToast

class ClassCourseRecordActivity : BaseWhiteStatusActivity(), CartCallback, View.OnClickListener {
    /**
     * Although lazy, the presenter is created during construction, because the init block below
     * reads it.
     */
    val presenter: ReviewPresenter by lazy { ReviewPresenter() }

    /**
     * Built on the first successful response in onReset and reused for every later response.
     */
    var adapter: ClassCourseRecordAdapter? = null
    lateinit var classId: String
    /**
     * Parsed in initData from the per-class MMKV cache; it stays null when nothing is cached, and
     * the filter click then only shows a toast.
     */
    var levels: ArrayList<Map<String, Any>>? = null
    /**
     * Built on the first filter click and reused, so its items are the level names as they were at
     * that first click.
     */
    var filterPopup: WheelPickerPopup? = null
    /**
     * Created once, next to the adapter; until the first successful load it is null, so the ?.
     * calls on it do nothing.
     */
    var loadMoreHelper: SelectModeBar<ClassCourseRecordAdapter>? = null

    init {
        presenter.attachView(this)
    }

    companion object {

        /**
         * A levelIden of -1 means no filter. For example, loadRecords(this) sends only token and
         * classId, while loadRecords(this, 3) also sends levelIden=3.
         */
        fun loadRecords(activity: ClassCourseRecordActivity, levelIden: Int = -1, style: LoadStatus = LoadStatus.LAYOUT) {
            val presenter = activity.presenter
            val params = RequestParams(null)
            params.put("token", MMKV.mmkvWithID("userLoginInfoFile").decodeString("userToken", ""))
            params.put("classId", activity.classId)
            if (levelIden != -1) {
                params.put("levelIden", levelIden)
            }

            // Checks the presenter's view before showLoading touches it.
            presenter.checkViewAttached()
            presenter.view?.showLoading("请求中...", style)
            // The same consumer type handles onNext (flag 0) and onError (flag 1); the completion
            // and subscription handlers do nothing.
            val disposable = SchedulerUtil.applySchedulers(
                    ApiServiceHolder.service.getClassRecords(params.buildSignedForm()),
                    "RetrofitManager.service.…chedulerUtils.ioToMain())"
            ).subscribe(ReviewStatusConsumer(presenter, style, 0), ReviewStatusConsumer(presenter, style, 1), Functions.EMPTY_ACTION, Functions.emptyConsumer())
            // Registered with the presenter so the request is tracked with its other
            // subscriptions.
            presenter.addSubscription(disposable)
        }

    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        super.onPermissionsGranted(requestCode, perms)
        // 1000 is the request code passed from the rtv_export branch, so a grant resumes the
        // export the user confirmed.
        if (requestCode == 1000) {
            exportRecords()
        }
    }

    /**
     * The CartCallback hooks onPause, onBack and onResume do nothing here.
     */
    override fun onPause(data: RequestParams) {

    }

    override fun onBack(data: RequestParams) {

    }

    override fun onResume(data: RequestParams) {

    }

    override fun initData() {
        // A missing extra becomes "", which shows the error toast and finishes the activity.
        classId = intent?.getStringExtra("classId") ?: ""
        if (classId.isEmpty()) {
            ToastUtils.showShort("进入异常!")
            finish()
        }
        // Levels are cached per class, for example classId "12" reads key "key_levels_12".
        val key = "key_levels_${classId}"
        val decodeString = MMKV.defaultMMKV().decodeString(key, "") ?: ""
        if (decodeString.isNotEmpty()) {
            levels = JsonUtils.parseList(decodeString) as ArrayList<Map<String, Any>>
        }
    }

    override fun initView() {
        title_view?.setTitle("本学期上课记录")
        val imageView = ImageView(this)
        imageView.setImageResource(R.mipmap.ic_tab_filter)
        rl_btn.setPadding(0, 0, 0, 0)
        rl_btn.addView(imageView)
        val iconSize = getDimenPixelSize(R.dimen.dp_24)
        imageView.setViewSize(iconSize, iconSize)
        (rcv?.itemAnimator as SimpleItemAnimator?)?.supportsChangeAnimations = false
        rl_btn.setOnClickListener(this)
        ll_export.setOnClickListener(this)
        rtv_export.setOnClickListener(this)
        // The export button starts disabled.
        rtv_export.isEnabled = false
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.rl_btn -> {
                // clicks within 800 ms of the previous one are ignored
                val util = System.currentTimeMillis()
                // ClickGuard.lastClickTime is shared by this button and rtv_export, and it is
                // updated even on rejected clicks. Clicks at 0, 500 and 1000 ms therefore let only
                // the first through, because each later one is 500 ms after the one before it.
                val isAllowed = util - ClickGuard.lastClickTime >= 800L
                ClickGuard.lastClickTime = util
                if (!isAllowed) return

                if (levels.isNullOrEmpty()) {
                    ToastUtils.showShort("没有筛选项!")
                    return
                }
                if (filterPopup == null) {
                    filterPopup = WheelPickerPopup(this, "筛选上课记录")
                    // Items are each level's "name", or "" when it is missing, and the first item
                    // is selected at start.
                    filterPopup?.setItems(levels!!.map { getValueOrDefault(it, "name", "") }, 0, "")
                    filterPopup?.onSelectionChangedListener = ClassRecordItemClickListener(this)
                }
                filterPopup?.showAtBottom(rcv)
            }
            R.id.ll_export -> {
                // Switches the list into selection mode so records can be checked for export.
                loadMoreHelper?.setSelected(true)
            }
            R.id.rtv_export -> {
                val util = System.currentTimeMillis()
                val isAllowed = util - ClickGuard.lastClickTime >= 800L
                ClickGuard.lastClickTime = util
                if (!isAllowed) return

                // The action runs only after the user confirms. Without storage permission it asks
                // with code 1000, and onPermissionsGranted then continues the export.
                supportFragmentManager.showDoubleToast("submitConfirm", "确认导出当前选中的记录?", "取消", "导出") {
                    val storagePermissions = PermissionHelper.getPermissions("STORAGE")
                    if (EasyPermissions.hasPermissions(this, *storagePermissions)) {
                        exportRecords()
                    } else {
                        EasyPermissions.requestPermissions(this, "需要储存空间权限，存放导出的文件!", 1000, *storagePermissions)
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
        loadRecords(this)
    }

    /**
     * Code "0000" shows the list, "0003" starts re-login and shows the error state, and any other
     * code shows the server message as a toast.
     */
    override fun onReset(data: RequestParams) {
        val code = data.code
        if (code == "0000") {
            val mapList = data.getMapList()

            // The total is the size of the returned list.
            rtv_absent_from_work?.text = "总计：${mapList.size}条上课记录"

            if (mapList.isEmpty()) {
                statusView?.showEmpty()
            } else {
                statusView?.showContent()
            }

            // Layout manager, decoration and adapter are set only once; later responses swap data
            // through setList, so item decorations don't pile up.
            if (adapter == null) {
                adapter = ClassCourseRecordAdapter(mapList)
                adapter?.setOnItemClickListener(ActivityClickListener(this))
                rcv.layoutManager = LinearLayoutManager(MyApplication.getAppContext())
                rcv.setHasFixedSize(true)
                rcv.addItemDecoration(LinearItemDecoration(getDimenPixelSize(R.dimen.dp_15)))
                rcv.adapter = adapter


                if (loadMoreHelper == null) {
                    loadMoreHelper = SelectModeBar(ll_export, ll_bottom_button, rtv_export!!, rl_btn, adapter!!)
                }

            } else {
                adapter?.setList(mapList)
            }

            // The request sends no page parameter, so load-more is switched off after each
            // success.
            refreshLayout?.setNoMoreData(true)
        } else if (code == "0003") {
            this.reLogin()
            statusView?.showError()
        } else {
            ToastUtils.showShort(data.message)
            statusView?.showError()
        }
    }

    override fun getLayoutId(): Int = R.layout.class_activity_course_record

    /**
     * Sends the token, type 1 and the checked ids. The plain JSON is signed with Check.getKey(),
     * then posted AES-encrypted with a 20-second connect timeout.
     */
    fun exportRecords() {
        val params = RequestParams(null)
        params.put("token", MMKV.mmkvWithID("userLoginInfoFile").decodeString("userToken", ""))
        params.put("type", 1)
        params.putList(loadMoreHelper?.getCheckedIds())
        // The timestamp runs from year to second, so exports made in different seconds get
        // different file names.
        val fileName = "班级上课记录(" + DateFormatter.formatNow(DateFormatter.getSafeDateFormat("yyyy年MM月dd日 HH时mm分ss秒")) + ")"
        showLoading("记录导出中...", LoadStatus.OPERATE)
        val json = params.toJson()
        val callback = ExportCallback(fileName, this)
        val tag = requestTag
        LogUtils.d("请求导出")
        val key = Check.getKey()
        val sign = SignUtils.sign(json, key)
        val builder = OkHttpUtils.post()
                .url("https://api.example/api/classRecord/exportRecord").tag(tag)
        builder.addParams("json", AesUtil.encrypt(json)).addParams("sign", sign).build().connTimeOut(20000L).execute(callback)
    }


    /**
     * Every outcome first lets the base callback run, then clears the activity's loading state
     * through setLoadStatus.
     */
    class ExportCallback(filePath: String, private val mActivity: ClassCourseRecordActivity) :
            FilePathCallback(filePath) {
        override fun onCancel(t: ExportCallTag?, e: Int) {
            super.onCancel(t, e)
            mActivity.setLoadStatus()
        }

        override fun onError(t: ExportCallTag?, e: Exception?, id: Int) {
            super.onError(t, e, id)
            mActivity.setLoadStatus()
            LogUtils.e("导出失败:" + e?.toString())
            SnackbarUtils.with(mActivity.rcv).apply {
                this.setMessage("记录导出失败！")
                this.showError(false)
            }
        }

        /**
         * The response is the saved file's path, shown in a long toast. Selection mode is left
         * only on success, so after a failure the checked records stay checked for a retry.
         */
        override fun onResponse(response: String, id: Int) {
            super.onResponse(response, id)
            mActivity.setLoadStatus()
            SnackbarUtils.with(mActivity.rcv).apply {
                this.setMessage("记录导出成功！")
                this.showSuccess(true)
            }
            mActivity.showLongToast("保存路径为：$response")
            mActivity.loadMoreHelper?.setSelected(false)
        }
    }
}
