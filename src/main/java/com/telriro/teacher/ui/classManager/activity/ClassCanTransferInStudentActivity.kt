/*
 * Searches by name for students who can transfer into the class given by the "outClassId" extra,
 * and handles the result of a transfer application. Pressing the keyboard's search action builds a
 * form with the stored token, classId and name, shows loading and subscribes to
 * searchTransferInStudents. Its consumers wrap the presenter, and the results reach onLink, which
 * fills or replaces the adapter. The outcome of an application arrives in onCreate(param). On
 * success it posts StudentExchangeClassEvent, opens the exchange record screen and finishes.
 * dispatchTouchEvent hides the keyboard when a touch lands outside the focused input.
 */
package com.telriro.teacher.ui.classManager.activity

import android.content.Intent
import android.view.MotionEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import callback.TransferInStudentCallback
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseWhiteStatusActivity
import com.telriro.teacher.base.bean.LoadStatus
import com.telriro.teacher.base.event.StudentExchangeClassEvent
import com.telriro.teacher.ui.classManager.adapter.ClassStudentCanTransferOutAdapter
import com.telriro.teacher.view.LinearItemDecoration
import consumer.TransferInStudentsConsumer
import consumer.TransferInStudentsErrorConsumer
import app.util2.buildSignedForm
import app.util2.dpToPx
import app.util2.getMapList
import app.util2.reLogin
import app.helpers.EditTextUtils
import app.helpers.MmkvStringReader
import app.helpers.SchedulerUtil
import listener.TransferInStudentItemListener
import app.rx.ApiServiceHolder
import app.loader.ExtraPresenter
import request.RequestParams

class ClassCanTransferInStudentActivity : BaseWhiteStatusActivity(),
    TransferInStudentCallback {
    var adapter: ClassStudentCanTransferOutAdapter? = null
    lateinit var outClassId: String
    lateinit var outClassName: String
    lateinit var studentListJson: String
    override fun loadData() {

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_class_can_transfer_in_student
    }

    /**
     * Search results: the list is always passed to the adapter, so an empty result also clears
     * earlier rows while the empty message is shown.
     */
    override fun onLink(param: RequestParams) {
        when (param.code) {
            "0000" -> {
                val mapList = param.getMapList()
                if (mapList.isEmpty()) {
                    statusView?.setEmptyContent("没找到对应的班级，请重新输入搜索!")
                    statusView?.showEmpty()
                } else {
                    statusView?.showContent()
                }
                // The adapter is created on the first successful search; later searches replace
                // its list.
                if (adapter == null) {
                    adapter = ClassStudentCanTransferOutAdapter(mapList, true)
                    adapter?.setOnItemClickListener(TransferInStudentItemListener(this))
                    findViewById<RecyclerView>(R.id.rcv).layoutManager = LinearLayoutManager(this)
                    findViewById<RecyclerView>(R.id.rcv).setHasFixedSize(true)
                    findViewById<RecyclerView>(R.id.rcv).addItemDecoration(
                        LinearItemDecoration(dpToPx(4))
                    )
                    findViewById<RecyclerView>(R.id.rcv).adapter = adapter
                } else {
                    adapter?.setList(mapList)
                }
                // Search results are a single set, so load-more is always marked finished.
                refreshLayout?.setNoMoreData(true)
            }

            "0003" -> {
                reLogin()
                statusView?.showEmpty()
            }

            else -> {
                ToastUtils.showShort(param.message)
                statusView?.showError()
            }
        }
    }

    /**
     * This is a request callback taking RequestParams, separate from the Activity's
     * onCreate(Bundle).
     */
    override fun onCreate(param: RequestParams) {
        when (param.code) {
            "0000" -> {
                ToastUtils.showShort("学员转班申请提交成功!")
                StudentExchangeClassEvent().sendEvent()
                startActivity(Intent(this, ClassStudentExchangeRecordActivity::class.java))
                finish()
            }

            "0003" -> reLogin()
            else -> ToastUtils.showShort(param.message)
        }
    }


    /**
     * The JvmName renames the property getter so it does not clash with the explicit
     * getPresenter() on the JVM.
     */
    @get:JvmName("lazyPresenter")
    private val presenter by lazy { ExtraPresenter() }

    /** The presenter of this screen's requests. */
    fun getPresenter(): ExtraPresenter = presenter

    /**
     * Attaches during construction, before initListener can issue a search; onDestroy detaches.
     */
    init {
        presenter.attachView(this)
    }

    /**
     * Only ACTION_DOWN is checked, against the focused EditText's screen bounds. With the field's
     * left at 100 and width 200, a touch at rawX 350 falls outside and hides the keyboard; the
     * comparisons are strict, so a touch exactly on an edge counts as outside.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev != null && ev.action == MotionEvent.ACTION_DOWN) {
            val focusView = currentFocus
            // Hide the keyboard when the touch lands outside the focused input
            val shouldHideKeyboard = if (focusView is EditText) {
                val location = intArrayOf(0, 0)
                focusView.getLocationOnScreen(location)
                val left = location[0]
                val top = location[1]
                val bottom = top + focusView.height
                val right = left + focusView.width
                !(ev.rawX > left && ev.rawX < right && ev.rawY > top && ev.rawY < bottom)
            } else {
                false
            }
            if (shouldHideKeyboard) {
                KeyboardUtils.hideSoftInput(this)
            }
        }
        // The event is always passed on, so the touch still reaches its target after the keyboard
        // is hidden.
        return super.dispatchTouchEvent(ev)
    }


    override fun initData() {
        // Missing extras become "", so each lateinit field is set before use; only an empty
        // outClassId closes the screen.
        outClassId = intent?.getStringExtra("outClassId") ?: ""
        outClassName = intent?.getStringExtra("outClassName") ?: ""
        studentListJson = intent?.getStringExtra("studentListJson") ?: ""
        if (outClassId.isEmpty()) {
            ToastUtils.showShort("进入异常!")
            finish()
        }
    }

    override fun initView() {
        statusView?.showEmpty()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    override fun initListener() {
        super.initListener()
        // Only IME_ACTION_SEARCH is consumed; other editor actions return false and keep their
        // default handling.
        findViewById<EditText>(R.id.edt_search_input).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                KeyboardUtils.hideSoftInput(findViewById<EditText>(R.id.edt_search_input))
                val name = EditTextUtils.getInputText(findViewById<EditText>(R.id.edt_search_input))
                // An empty name sends no request, but the search action is still consumed.
                if (name.isNotEmpty()) {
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
                    params.put("classId", outClassId)
                    params.put("name", name)
                    // The view must be attached before showLoading is called on it;
                    // LoadStatus.LAYOUT selects the loading mode.
                    presenter.checkViewAttached()
                    presenter.view?.showLoading("加载中...", LoadStatus.LAYOUT)
                    // The form is built after the token, classId and name are put, so it includes
                    // all three.
                    val requestBody = params.buildSignedForm()
                    // The consumers receive the presenter, so results and errors go back through
                    // it to onLink or the error handling.
                    val disposable = SchedulerUtil.applySchedulers(
                        ApiServiceHolder.service.searchTransferInStudents(requestBody),
                        "RetrofitManager.service.\u2026chedulerUtils.ioToMain())"
                    ).subscribe(
                        TransferInStudentsConsumer(presenter),
                        TransferInStudentsErrorConsumer(presenter)
                    )
                    // The subscription is handed to the presenter to keep.
                    presenter.addSubscription(disposable)
                }
                true
            } else false
        }
    }

    companion object {
        private const val INITIAL_CODE = 0
    }
}
