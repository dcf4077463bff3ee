/*
 * Shows a student's absence make-up records in a paged list and lets the teacher start adding a
 * new record. loadData and the AdditionalEvent handler call requestRecords, which sends the stored
 * token, classId, studentId, pageNo and a page size of 20 through RequestPresenter. Responses come
 * back to onStart, which branches on the response code. The lateinit fields are set in initData
 * and must be set before initView or requestRecords read them.
 */
package com.telriro.teacher.ui.classManager.activity

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.base.listener.LoginCallback
import app.callback.ActivityRoute
import app.dialog.ViewEventListener
import app.dialog6.showSingleToastNoTitle
import app.helpers.MmkvStringReader
import app.loader.RequestPresenter
import app.util2.getDimenPixelSize
import app.util2.getMapList
import app.util2.reLogin
import com.blankj.utilcode.util.ToastUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseWhiteStatusActivity
import com.telriro.teacher.base.MyApplication
import com.telriro.teacher.base.bean.LoadStatus
import com.telriro.teacher.base.event.AdditionalEvent
import com.telriro.teacher.ui.classManager.adapter.StudentAbsenceMakeUpRecordDetailAdapter
import com.telriro.teacher.view.LinearItemDecoration
import kotlinx.android.synthetic.main.activity_student_absence_make_up_record.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import request.RequestParams
import java.util.Locale

/**
 * Implements LoginCallback so the presenter can deliver responses here, and View.OnClickListener
 * for the add-record button.
 */
@ActivityRoute
class StudentAbsenceMakeUpRecordActivity : BaseWhiteStatusActivity(), LoginCallback, View.OnClickListener {

    /**
     * Filled from intent extras in initData, with "" as the fallback for any missing extra.
     */
    private lateinit var classId: String
    private lateinit var studentId: String
    private lateinit var studentNo: String
    private lateinit var studentName: String
    /**
     * Created on the first successful first-page response and reused afterwards.
     */
    private var adapter: StudentAbsenceMakeUpRecordDetailAdapter? = null
    /**
     * The init block touches this lazy value, so the presenter is created and attached at
     * construction; onDestroy detaches it.
     */
    private val presenter by lazy { RequestPresenter() }

    /**
     * One-based page counter; DEFAULT_FLAG + 1 (that is, 1) marks the first page throughout
     * onStart.
     */
    var pageNo: Int = DEFAULT_FLAG + 1

    companion object {
        const val DEFAULT_FLAG = 0
    }

    init {
        presenter.attachView(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_student_absence_make_up_record
    }

    override fun onStart(data: RequestParams) {
        // "0000" is success, "0003" triggers re-login, and any other code shows the server
        // message.
        when (data.code) {
            "0000" -> {
                val list = data.getMapList() as MutableList<Map<String, Any>>
                // A first-page result replaces the list and picks the empty or content state,
                // while later pages are appended.
                if (pageNo == DEFAULT_FLAG + 1) {
                    if (list.isEmpty()) {
                        this.statusView?.showEmpty()
                    } else {
                        this.statusView?.showContent()
                    }
                    if (adapter == null) {
                        adapter = StudentAbsenceMakeUpRecordDetailAdapter(list)
                        rcv.layoutManager = LinearLayoutManager(MyApplication.getAppContext())
                        // The decoration is added only when the adapter is created, so reloads do
                        // not stack extra spacing.
                        rcv.addItemDecoration(LinearItemDecoration(getDimenPixelSize(R.dimen.y30)))
                        rcv.adapter = adapter
                    } else {
                        adapter?.setList(list)
                    }
                }
                else {
                    adapter?.addData(list)
                }
                val count = list.size
                refreshLayout?.let {
                    // Twenty is the page size; e.g. 13 rows ends paging, while a full 20 keeps
                    // load-more enabled.
                    if (count < 20) {
                        it.setNoMoreData(true)
                    } else {
                        it.setNoMoreData(false)
                        it.setEnableLoadMore(true)
                        it.setEnableAutoLoadMore(true)
                    }
                }
            }
            "0003" -> {
                reLogin()
                if (pageNo == DEFAULT_FLAG + 1) {
                    this.statusView?.showError()
                }
            }
            else -> {
                ToastUtils.showShort(data.message)
                if (pageNo == DEFAULT_FLAG + 1) {
                    this.statusView?.showError()
                } else pageNo--
            }
        }
    }

    override fun onSuccess(data: RequestParams) {
    }

    override fun onFailure(data: RequestParams) {
    }

    override fun initData() {
        // An empty classId shows a toast and finishes, but the block below still runs and assigns
        // every lateinit field.
        classId = this.intent?.getStringExtra("classId") ?: ""
        if (classId.isEmpty()) {
            ToastUtils.showShort("进入异常!")
            finish()
        }

        intent?.run {
            classId = this.getStringExtra("classId") ?: ""
            studentId = this.getStringExtra("studentId") ?: ""
            studentNo = this.getStringExtra("studentNo") ?: ""
            studentName = this.getStringExtra("studentName") ?: ""
        }
    }

    override fun initView() {
        // The title shows the student name followed by the student number in full-width
        // parentheses.
        title_view.setTitle(String.format(Locale.CHINESE, "%s（%s）的缺勤补录记录", studentName, studentNo))
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ll_add_record -> {
                 // On confirm, the notice dialog opens the add screen with this class and student.
                 supportFragmentManager.showSingleToastNoTitle("addRecord", "同日期同时间段仅可添加一次补录，如有缺勤和未交作业记录请一并补录",
                    "我知道了", true) {
                     AddAbsenceMakeUpRecordActivity2.start(this, classId, studentId, studentName, studentNo)
                 }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleEvent(additionalEvent: AdditionalEvent?) {
        // A type-0 event restarts from page one with a full-layout loading state.
        if (additionalEvent?.type == 0) {
            pageNo = DEFAULT_FLAG + 1
            requestRecords(LoadStatus.LAYOUT)
        }
    }

    override fun loadData() {
        this.requestRecords(LoadStatus.LAYOUT)
    }

    fun requestRecords(status: LoadStatus) {
        presenter.request(RequestParams(null).apply {
            // Reads the stored login token and adds it to the request under "token"
            MmkvStringReader.putMmkvString("userLoginInfoFile", "userToken", "", "mmkvWithID(USER_LOGIN_FI…codeString(KEY_TOKEN, \"\")", this, "token")
            put("classId", classId)
            put("studentId", studentId)
            // The left side is the RequestParams pageNo, copied from the activity's counter.
            pageNo = this@StudentAbsenceMakeUpRecordActivity.pageNo
            pageSize = 20
        }, status)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()

    }

    override fun initListener() {
        super.initListener()
        ll_add_record.setOnClickListener(this)
        // Load-more events are routed through ViewEventListener with this activity.
        refreshLayout?.setOnLoadMoreListener(ViewEventListener(this))
    }

}
