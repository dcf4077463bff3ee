/*
 * Shows a paged list of absence make-up records for one class and lets the teacher start adding a
 * new one. loadRecords builds a request from the stored token, classId, page and a page size of
 * 20, and hands it to the presenter. The response comes back to onStart, which, by response code,
 * fills or extends the adapter and sets the status view and load-more state. The add button shows
 * a notice dialog and then opens the student list in choose mode through the launcher registered
 * in onCreate. An AdditionalEvent of type 0 resets to page 1 and reloads; classId is lateinit and
 * set in initData, so loadRecords must run after it.
 */
package com.telriro.teacher.ui.classManager.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.classmanager.callback.AbsenceResultCallback
import app.base.listener.LoginCallback
import click.ViewEventListener
import com.blankj.utilcode.util.ToastUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseWhiteStatusActivity
import com.telriro.teacher.base.MyApplication
import com.telriro.teacher.base.bean.LoadStatus
import com.telriro.teacher.base.event.AdditionalEvent
import com.telriro.teacher.ui.classManager.adapter.ClassAbsenceMakeUpRecordAdapter2
import com.telriro.teacher.view.LinearItemDecoration
import com.telriro.teacher.view.customView.RTextView
import com.telriro.teacher.view.customView.TitleBackView
import app.dialog6.showSingleToastNoTitle
import app.util2.getDimenPixelSize
import app.util2.getMapList
import app.util2.reLogin
import app.helpers.MmkvStringReader
import listener.RecordResultListener
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.loader.RequestPresenter
import refresh.RecordRefreshListener
import request.RequestParams
import app.callback.ActivityRoute
import java.util.Locale

@ActivityRoute
class ClassAbsenceMakeUpRecordActivity2 : BaseWhiteStatusActivity(), LoginCallback,
    View.OnClickListener {
    /**
     * One-based page index sent with each request; handleEvent sets it back to 1, and a failed
     * later page steps it back by one.
     */
    var page = 1
    var adapter: ClassAbsenceMakeUpRecordAdapter2? = null
    lateinit var classId: String
    override fun loadData() {
        loadRecords(LoadStatus.LAYOUT)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_absence_record2
    }


    private val presenter by lazy { RequestPresenter() }

    /**
     * Runs during construction, so the lazy presenter is created and attached before any lifecycle
     * call; onDestroy detaches it.
     */
    init {
        presenter.attachView(this)
    }

    /**
     * Response handler for loadRecords: "0000" is success, "0003" triggers reLogin, and any other
     * code shows the server message.
     */
    override fun onStart(param: RequestParams) {
        when (param.code) {
            "0000" -> {
                val records = param.getMapList() as MutableList<MutableMap<String, Any>>
                // The label shows the number of records in this response.
                findViewById<RTextView>(R.id.rtv_record_count).text =
                    String.format(Locale.CHINESE, "补录记录：%d", records.size)
                // Page 1 replaces the whole list and picks the empty or content view from it.
                if (page == 1) {
                    if (records.isEmpty()) statusView?.showEmpty() else statusView?.showContent()
                    // The adapter and RecyclerView setup happen once, on the first successful
                    // page; later page-1 loads, such as after handleEvent, go through setList.
                    if (adapter == null) {
                        adapter = ClassAbsenceMakeUpRecordAdapter2(records)
                        adapter?.setOnItemClickListener(ViewEventListener(this))
                        findViewById<RecyclerView>(R.id.rcv).layoutManager =
                            LinearLayoutManager(MyApplication.getAppContext())
                        findViewById<RecyclerView>(R.id.rcv).addItemDecoration(
                            LinearItemDecoration(getDimenPixelSize(R.dimen.view_margin))
                        )
                        findViewById<RecyclerView>(R.id.rcv).adapter = adapter
                    } else {
                        adapter?.setList(records)
                    }
                } else {
                    // Pages after the first are appended to the rows already shown.
                    adapter?.addData(records)
                }
                val size = records.size
                refreshLayout?.apply {
                    // 20 is the page size set in loadRecords, so a shorter page is the last one:
                    // 13 records turns load-more off, while 20 keeps it on.
                    if (size < 20) {
                        setNoMoreData(true)
                    } else {
                        setNoMoreData(false)
                        setEnableLoadMore(size >= 20)
                        setEnableAutoLoadMore(size >= 20)
                    }
                }
            }

            "0003" -> {
                reLogin()
                // The error view is used only for the first page, because later pages already have
                // content on screen.
                if (page == 1) {
                    statusView?.showError()
                }
            }

            else -> {
                ToastUtils.showShort(param.message)
                if (page == 1) {
                    statusView?.showError()
                } else page--
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleEvent(event: AdditionalEvent?) {
        // Null events and types other than 0 are ignored.
        if (event != null && event.type == 0) {
            page = 1
            loadRecords(LoadStatus.LAYOUT)
        }
    }

    private lateinit var startActivityLaunch: ActivityResultLauncher<Intent>
    override fun initData() {
        // A missing extra becomes "", so the lateinit field is always set; an empty id closes the
        // screen.
        classId = intent?.getStringExtra("classId") ?: ""
        if (classId.isEmpty()) {
            ToastUtils.showShort("进入异常!")
            finish()
        }
    }

    override fun initView() {
        findViewById<TitleBackView>(R.id.title_view).setTitle("缺勤补录")
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.ll_add_record) {
            // The launch is passed as the dialog's trailing lambda, so the student list opens only
            // through the dialog.
            supportFragmentManager.showSingleToastNoTitle(
                "addRecord",
                "同日期同时间段仅可添加一次补录，如有缺勤和未交作业记录请一并补录",
                "我知道了",
                true
            ) {
                startActivityLaunch.launch(
                    Intent(this, ClassStudentListActivity::class.java).putExtra(
                        "classId",
                        classId
                    ).putExtra(
                        "isChooseMode", true
                    ).putExtra(
                        "titleName", "选择学员"
                    )
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The launcher is registered in onCreate, before the activity is started, as
        // registerForActivityResult requires; this makes it ready before any click.
        startActivityLaunch =
            registerForActivityResult(
                ActivityResultContracts.StartActivityForResult(),
                RecordResultListener(this)
            )

    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    override fun initListener() {
        super.initListener()
        findViewById<LinearLayout>(R.id.ll_add_record).setOnClickListener(this)
        refreshLayout?.setOnLoadMoreListener(RecordRefreshListener(this))
    }

    override fun onFailure(param: RequestParams) {

    }

    override fun onSuccess(param: RequestParams) {

    }

    fun loadRecords(loadStatus: LoadStatus) {
        // The page size of 20 set here must match the threshold in onStart that decides whether
        // more pages exist.
        val params = RequestParams(null)
        // Reads the stored login token and puts it into the params under "token"
        MmkvStringReader.readMmkvString(
            "userLoginInfoFile",
            "userToken",
            "",
            "mmkvWithID(USER_LOGIN_FI\u2026codeString(KEY_TOKEN, \"\")",
            params,
            "token"
        )
        params.put("classId", classId)
        params.setPage(page)
        params.setPageSize(20)
        presenter.request(params, loadStatus)
    }

    companion object {
        private const val INITIAL_CODE = 0
    }


}
