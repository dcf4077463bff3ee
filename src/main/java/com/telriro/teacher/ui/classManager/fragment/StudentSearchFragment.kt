/*
 * Searches a student list passed in as JSON and shows the students whose names contain the typed
 * keywords. onCreate parses the "jsonList" argument into students before initView wires the search
 * action. That action filters the list and shows either the empty state or the results. The result
 * adapter is built on the first non-empty search and reused after that, so the list's layout
 * manager, fixed size and item decoration are set up once.
 */
package com.telriro.teacher.ui.classManager.fragment

import android.os.Bundle
import android.view.View
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseFragment
import com.telriro.teacher.ui.classManager.adapter.ClassAllStudentRcvAdapter
import com.telriro.teacher.view.LinearItemDecoration
import app.classmanager.callback.ActivityClickListener
import kotlinx.android.synthetic.main.class_fragment_student_search.*
import n1.StatusBarUtils
import app.presenter2.ClickHandler
import t8.JsonUtils
import app.util2.dpToPx
import app.util2.getDimenPixelSize
import app.util2.getValueOrDefault
import app.util2.setViewHeightChecked

class StudentSearchFragment : BaseFragment() {

    companion object {
        const val ZERO = 0
    }

    var studentAdapter: ClassAllStudentRcvAdapter? = null

    var classId = ""
    var chooseMode = false //是否为 学生选择模式
    /**
     * Stays null when the "jsonList" argument is missing or empty, and every search then returns
     * early.
     */
    private var students: ArrayList<MutableMap<String, Any>>? = null

    override fun getLayoutId(): Int = R.layout.class_fragment_student_search

    override fun initView() {
        //调整状态栏高度
        v_state.let {
            // Sizes the spacer view to the status bar height.
            setViewHeightChecked(it, StatusBarUtils.getStatusBarHeight())
        }

        //刷新布局
        refreshLayout?.setEnableRefresh(false)

        //搜索
        edt_input?.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {

                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //隐藏键盘
                    KeyboardUtils.hideSoftInput(edt_input)
                    val keywords = edt_input?.text.toString()
                    // Returning true consumes the search key even when there is nothing to filter,
                    // so the action is not passed on.
                    val studentList = students ?: return true

                    if (studentList.isEmpty()) {
                        return true
                    }
                    //筛选显示
                    val showList = ArrayList<MutableMap<String, Any>>()
                    studentList.forEach { student ->
                        var bool: MutableMap<String, Any>? = null
                        // Matching is a case-sensitive substring test on studentName. Empty
                        // keywords match nothing, so a blank search shows the empty state.
                        if (keywords.isNotEmpty() && student.getValueOrDefault("studentName", "").contains(keywords)) {
                            bool = student
                        }
                        bool?.let { showList.add(it) }
                    }
                    //判断显示 状态
                    if (showList.isEmpty()) {
                        this@StudentSearchFragment.statusView?.showEmpty()
                    }else {
                        this@StudentSearchFragment.statusView?.showContent()

                        //设置
                        if (studentAdapter == null) {
                            // On the first results the adapter is created with a click listener.
                            // The decoration is added only here, so later searches don't stack
                            // decorations.
                            studentAdapter = ClassAllStudentRcvAdapter(showList).also {
                                it.setOnItemClickListener(ActivityClickListener(this@StudentSearchFragment))
                            }
                            rcv.layoutManager = LinearLayoutManager(context)
                            rcv.setHasFixedSize(true)
                            rcv.addItemDecoration(
                                LinearItemDecoration(
                                    context?.getDimenPixelSize(
                                        R.dimen.studentInfoMgrHeight2
                                    ) ?: dpToPx(4)
                                )
                            )
                            rcv.adapter = studentAdapter
                        }else {
                            studentAdapter?.setList(showList)
                        }


                    }

                    return true
                }
                // Other editor actions return false so the default handling runs.
                return false
            }
        })

        //取消按钮
        tv_cancel?.setOnClickListener(ClickHandler(this))

    }

    override fun loadData() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //获取 学生列表
        val jsonList = arguments?.getString("jsonList", "")
        // Without a student list the fragment shows a toast, asks the activity to go back, and
        // stops before reading the other arguments.
        if (jsonList.isNullOrEmpty()) {
            ToastUtils.showShort("学员列表为空!")
            activity?.onBackPressed()
            return
        }
        //班级 id
        classId = arguments?.getString("classId", "") ?: ""

        chooseMode = arguments?.getBoolean("isChooseMode", false) ?: false

        val stringMapList = JsonUtils.parseList(jsonList)
        // A null parse result becomes an empty list, which makes every search return early.
        students = (stringMapList as ArrayList<MutableMap<String, Any>>?) ?: ArrayList()
    }

    /** The view with the given id in this fragment's layout, or null before the view exists. */
    fun findCachedViewById(id: Int): View? = view?.findViewById(id)
}
