/*
 * Shows the students of one class, lets the teacher search and tick some of them, and passes the
 * ticked ones to ClassCanTransferInStudentActivity. Start-up is initData reading and checking the
 * class id, then loadData asking the presenter for the student list, and onAttach receiving the
 * reply. The reply is kept in students and drawn by populateList. Search filters that kept list
 * locally, and the next-step button reads the isCheck flags from it.
 */
package com.telriro.teacher.ui.classManager

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import app.base.listener.ContactCallback
import app.helpers.EditTextUtils
import app.helpers.MmkvStringReader
import app.loader.DetailPresenter
import app.ui.listener.ViewEventDispatcher
import app.util2.getDimenPixelSize
import app.util2.getMapList
import app.util2.getValueOrDefault
import app.util2.reLogin
import app.util2.setOnClickBlock
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseWhiteStatusActivity
import com.telriro.teacher.base.bean.LoadStatus
import com.telriro.teacher.ui.classManager.activity.ClassCanTransferInStudentActivity
import com.telriro.teacher.ui.classManager.adapter.ClassCanExchangeStudentsAdapter
import com.telriro.teacher.view.LinearItemDecoration
import kotlinx.android.synthetic.main.activity_class_can_exchange_students.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.export.SelectModeBar
import request.JsonUtils
import request.RequestParams

class ClassCanExchangeStudentsActivity : BaseWhiteStatusActivity(), ContactCallback {
    /**
     * The presenter is attached in init and detached in onDestroy, so callbacks only reach this
     * screen while it exists.
     */
    private val presenter by lazy { DetailPresenter() }
    private lateinit var classId: String
    private lateinit var className: String
    /**
     * This is the full, unfiltered list from the last successful load. Search results are derived
     * from it and never replace it.
     */
    private var students: List<Map<String, Any>>? = null
    private var adapter: ClassCanExchangeStudentsAdapter? = null
    /**
     * This is true only after an IME search with a non-empty keyword. It lets clearing the box
     * restore the full list once, instead of on every edit.
     */
    private var searchActive = false

    // 底部控制器
    var bottomController: SelectModeBar<ClassCanExchangeStudentsAdapter>? = null

    init {
        presenter.attachView(this)
    }

    override fun getLayoutId(): Int = R.layout.activity_class_can_exchange_students

    override fun initData() {
        classId = intent?.getStringExtra("classId") ?: ""
        className = intent?.getStringExtra("className") ?: ""
        // An empty id ends the screen here. loadData checks the id again so that no request is
        // sent with it.
        if (classId.isEmpty()) {
            ToastUtils.showShort("进入异常!")
            finish()
        }
    }

    override fun initView() {
        // Change animations are turned off so that toggling a row's tick redraws it without a
        // cross-fade flicker.
        rcv?.itemAnimator?.run { (this as SimpleItemAnimator).supportsChangeAnimations = false }
    }

    override fun initListener() {
        super.initListener()

        // 下一步按钮监听
        rtv_next_step.setOnClickBlock {
            val outClassId = classId
            val outClassName = className
            // 只取已勾选学员的姓名和ID
            val checkedStudents = (students ?: adapter!!.data).mapNotNull { map ->
                if (map.getValueOrDefault("isCheck", false)) {
                    mapOf(
                        "studentName" to map.getValueOrDefault("studentName", ""),
                        "studentId" to map.getValueOrDefault("studentId", "")
                    )
                } else null
            }
            // The checked students become one JSON string, for example
            // [{"studentName":"A","studentId":"7"}], carried as a single extra.
            val studentListJson = JsonUtils.toJson(checkedStudents)

            // 使用 Intent 跳转页面 > 传递源班级的classId和className
            val intent = Intent(this@ClassCanExchangeStudentsActivity, ClassCanTransferInStudentActivity::class.java).apply {
                putExtra("outClassId", outClassId)
                putExtra("outClassName", outClassName)
                putExtra("studentListJson", studentListJson)
            }
            startActivity(intent)
        }

        // 默认禁用
        rtv_next_step.isEnabled = false

        // A search runs only on the keyboard's search action, not on each keystroke.
        edt_search_input.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                KeyboardUtils.hideSoftInput(edt_search_input)
                val keyword = EditTextUtils.getText(edt_search_input)
                searchActive = keyword.isNotEmpty()
                searchStudents(keyword)
                true
            } else false
        }

        edt_search_input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Emptying the box after an active search reloads the full list. Emptying it
                // without an active search does nothing.
                if (s.isNullOrEmpty() && searchActive) {
                    searchActive = false
                    searchStudents("")
                }
            }
        })
    }

    override fun loadData() {
        if (classId.isNotEmpty()) {
            // The token is put into params before classId and valid.
            val params = RequestParams(null)
            MmkvStringReader.putDecodedString(
                "userLoginInfoFile", "userToken", "",
                "mmkvWithID(USER_LOGIN_FI\u2026codeString(KEY_TOKEN, \"\")", params, "token"
            )
            params.put("classId", classId)
            params.put("valid", 0)
            presenter.load(params, LoadStatus.LAYOUT)
        }
    }

    override fun onEnter(data: RequestParams) {}
    override fun onAttach(data: RequestParams) {
        when (data.code) {
            "0000" -> {
                students = data.getMapList()
                populateList(students!!, false)
                refreshLayout?.setNoMoreData(true)
            }

            "0003" -> {
                reLogin()
                statusView?.showEmpty()
            }

            else -> {
                ToastUtils.showShort(data.message)
                statusView?.showError()
            }
        }
    }

    override fun onNext(data: RequestParams) {}
    override fun onResult(data: RequestParams) {}
    override fun onWarn(data: RequestParams) {}
    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    /**
     * 加载数据
     */
     fun populateList(data: List<Map<String, Any>>, clear: Boolean) {
        // When the list is empty, clear adds search-specific text, so an empty search result reads
        // differently from an empty class.
        if (data.isEmpty()) {
            statusView?.showEmpty()
            if (clear) statusView?.setEmptyContent("没搜索到对应的学员")
        } else statusView?.showContent()

        // The first call builds the adapter, layout manager, item decoration and bottom bar. Later
        // calls only swap data, since adding the decoration again would stack the spacing.
        if (adapter == null) {
            adapter = ClassCanExchangeStudentsAdapter(data).apply { setSelectMode(true) }
            adapter?.setOnItemClickListener(ViewEventDispatcher(this))

            rcv.layoutManager = LinearLayoutManager(this)
            rcv.setHasFixedSize(true)
            rcv.addItemDecoration(LinearItemDecoration(getDimenPixelSize(R.dimen.dp_8)))
            rcv.adapter = adapter

            if (bottomController == null) {
                bottomController = SelectModeBar<ClassCanExchangeStudentsAdapter>(
                    null,
                    null,
                    rtv_next_step,
                    rl_btn,
                    adapter!!
                ).apply {
                    setCancelListener { finish() }
                }
            }

        } else if (clear) adapter!!.setNewInstance(data.toMutableList())
        else adapter!!.setList(data)
    }

    override fun onLeave(data: RequestParams) {}


    private fun searchStudents(input: String) {
        // Searching before the first load has finished is ignored.
        if (students == null || adapter == null) return
        if (input.isEmpty()) populateList(students!!, false)
        else {
            val allStudents = students!!
            lifecycleScope.launch(Dispatchers.Main) {
                // A student matches when the input is part of their name, phone or student number.
                // For example, "138" matches a phone number of "13800001111". The filter runs on
                // the main thread.
                val paramData = allStudents.filter { map ->
                    // 姓名
                    map.getValueOrDefault("studentName", "").contains(input)
                            // 手机号码
                            || map.getValueOrDefault("studentCell", "").contains(input)
                            // 学号
                            || map.getValueOrDefault("studentCode", "").contains(input)
                }
                populateList(paramData, true)
            }
        }
    }


    /**
     * 判断屏幕任意位置点击事件
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev != null && ev.action == MotionEvent.ACTION_DOWN) {
            val view = currentFocus
            if (view is EditText) {
                // The focused EditText's bounds are taken in screen coordinates to compare with
                // rawX and rawY. For example, left 40 and width 600 give right 640.
                val location = intArrayOf(0, 0)
                view.getLocationOnScreen(location)
                val left = location[0]
                val top = location[1]
                val bottom = top + view.height
                val right = left + view.width
                // The comparisons are strict, so a touch exactly on an edge, such as rawX 640,
                // counts as outside and hides the keyboard.
                if (ev.rawX > left && ev.rawX < right && ev.rawY > top && ev.rawY < bottom) {
                    // 点击应该事件发生在EditText之内,不关闭软键盘
                } else {
                    // 隐藏软键盘
                    KeyboardUtils.hideSoftInput(this)
                }
            }
        }
        // The touch is always passed on, so hiding the keyboard never stops the tap from reaching
        // its target.
        return super.dispatchTouchEvent(ev)
    }
}
