/*
 * Shows the students of one class, identified by the "classId" extra, in a list. The list is
 * loaded through a DetailPresenter, which reports results back to this activity through the
 * ContactCallback methods. loadStudents builds a request from the stored token and the class id,
 * and onAttach handles the response by updating the title count, the status view and the adapter.
 * The add buttons open AddOneStudentActivity, search overlays a StudentSearchFragment seeded with
 * the current rows, and EventBus events about added or modified students trigger a reload. In
 * choose mode the bottom bar and add button are hidden, and the title comes from the "titleName"
 * extra.
 */
package com.telriro.teacher.ui.classManager.activity

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.presenter2.BundleBuilder
import app.classmanager.callback.ActivityClickListener
import app.util2.getDimenPixelSize
import app.util2.getMapList
import app.util2.reLogin
import app.util2.isVisible
import app.util2.setVisible
import app.util2.setViewSize
import app.helpers.MmkvStringReader
import http.JsonUtils
import http.RequestParams
import app.base.listener.ContactCallback
import app.loader.DetailPresenter
import app.callback.ActivityRoute

import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseWhiteStatusActivity
import com.telriro.teacher.base.bean.LoadStatus
import com.telriro.teacher.base.event.AddStudentEvent
import com.telriro.teacher.base.event.StudentInfoModifyEvent
import com.telriro.teacher.ui.classManager.adapter.ClassAllStudentRcvAdapter
import com.telriro.teacher.ui.classManager.fragment.StudentSearchFragment
import com.telriro.teacher.view.LinearItemDecoration
import com.telriro.teacher.view.customView.RTextView
import com.telriro.teacher.view.customView.TitleBackView

import util.FragmentUtils

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@ActivityRoute
class ClassStudentListActivity :
    BaseWhiteStatusActivity(),
    ContactCallback,
    View.OnClickListener {

    /**
     * Created on first use. The init block forces creation during construction, so the presenter
     * already has its view before any load starts.
     */
    private val serviceLazy = lazy { DetailPresenter() }

    /**
     * Set in initData. An empty id makes the screen finish and turns loadStudents into a no-op.
     */
    lateinit var classId: String
    /**
     * Read from the "isChooseMode" extra. It hides the add controls, lets the title come from the
     * intent and is passed on to the search fragment.
     */
    var chooseMode = false

    /**
     * Stays null until the first successful load, and search clicks do nothing while it is null.
     */
    var adapter: ClassAllStudentRcvAdapter? = null


    /**
     * Runs at construction, before onCreate. onDestroy makes the matching detachView call.
     */
    init {
        getService().attachView(this)
    }


    override fun getLayoutId(): Int = R.layout.activity_class_student_list

    override fun initData() {
        // A missing extra becomes an empty string, so the lateinit field is always initialised
        // before it is read.
        classId = intent?.getStringExtra("classId") ?: ""
        if (classId.isEmpty()) {
            ToastUtils.showShort("进入异常!")
            finish()
        }

        chooseMode = intent?.getBooleanExtra("isChooseMode", false) ?: false

    }

    override fun initView() {

        val bottomView = findViewById<FrameLayout>(R.id.fl_bottom_view)
        // The bottom bar is shown only outside choose mode.
        bottomView?.setVisible(!chooseMode)

        if (!chooseMode) {
            // The add icon is built in code and sized to a dp_32 square inside rl_btn, after that
            // view's padding is cleared.
            val imgView = ImageView(this)
            imgView.setImageResource(R.mipmap.icon_chat_add)
            findViewById<RelativeLayout>(R.id.rl_btn)
                .setPadding(0, 0, 0, 0)

            findViewById<RelativeLayout>(R.id.rl_btn)
                .addView(imgView)
            val imgSize = getDimenPixelSize(this, R.dimen.dp_32)
            imgView.setViewSize(imgSize, imgSize)

            findViewById<RelativeLayout>(R.id.rl_btn)
                .setOnClickListener(this)
        }

        // The intent title is used only in choose mode; otherwise onAttach sets a title that
        // carries the student count.
        intent?.getStringExtra("titleName")?.let {
            if (chooseMode) {
                findViewById<TitleBackView>(R.id.title_view).setTitle(it)
            }
        }

    }


    override fun initListener() {
        super.initListener()
        findViewById<LinearLayout>(R.id.ll_add_student)
            .setOnClickListener(this)

        findViewById<RTextView>(R.id.rtv_search)
            .setOnClickListener(this)

    }


    override fun loadData() {
        loadStudents(LoadStatus.LAYOUT)
    }

    override fun onClick(v: View?) {

        when (v?.id) {

            // The search fragment is created once, with the adapter rows serialised to JSON at
            // that moment. Later reloads do not rebuild the bundle that fragment already holds.
            R.id.rtv_search -> {
                if (adapter != null) {
                    if (searchFragment == null) {
                        val jsonList = JsonUtils.toJson(adapter?.data)
                        val fragment = StudentSearchFragment()
                        val bundle = BundleBuilder.create("jsonList", jsonList, "classId", classId)
                        bundle.putBoolean("isChooseMode", chooseMode)
                        fragment.arguments = bundle
                        searchFragment = fragment
                        FragmentUtils.add(
                            supportFragmentManager,
                            fragment, R.id.ll_parent
                        )
                    }
                    // ll_parent hosts the search fragment; showing it and focusing edt_input opens
                    // the search with the keyboard up.
                    findViewById<LinearLayout>(R.id.ll_parent).setVisible(true)
                    searchFragment?.let {
                        KeyboardUtils.showSoftInput(it.view?.findViewById<EditText>(R.id.edt_input)!!)
                        it.view?.findViewById<EditText>(R.id.edt_input)?.requestFocus()
                    }
                }
            }

            // Both add buttons open AddOneStudentActivity for this class with type 0.
            R.id.rl_btn,
            R.id.ll_add_student -> {
                val intent = Intent(this, AddOneStudentActivity::class.java)
                intent.putExtra("classId", classId)
                intent.putExtra("type", 0)
                startActivity(intent)
            }
        }
    }

    override fun onBackPressed() {
        // While the search overlay is visible, back hides it instead of leaving the screen.
        if(findViewById<LinearLayout>(R.id.ll_parent).isVisible()){
            findViewById<LinearLayout>(R.id.ll_parent).setVisible(false)
        }else{
            super.onBackPressed()
        }
    }


    override fun onEnter(data: RequestParams) {

    }

    override fun onNext(data: RequestParams) {

    }


    /**
     * Reloads only for event types 0 and 1; a null event or any other type is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleEvent(event: AddStudentEvent?) {
        if (event != null) {
            if (event.type >= 0 && event.type < 2) {
                //进行学生刷新
                loadStudents(LoadStatus.LAYOUT)
            }
        }
    }


    /**
     * Reloads only for modifications of type 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleEvent(event: StudentInfoModifyEvent?) {
        if (event != null) {
            if (event.type == 1) {
                loadStudents(LoadStatus.LAYOUT)
            }

        }
    }


    override fun onResult(data: RequestParams) {

    }

    /**
     * Handles the responses to loads started by loadStudents. On "0000" the response's map list
     * sets the title count (three rows put 3 in the title), chooses between the empty and content
     * states, and feeds the adapter.
     */
    override fun onAttach(data: RequestParams) {
        when (data.getCode()) {
            "0000" -> {
                val list = data.getMapList()
                if (!chooseMode) {
                    findViewById<TitleBackView>(R.id.title_view).setTitle("学员列表（${list.size}人）")
                }
                if (list.isEmpty()) {
                    statusView?.showEmpty()
                } else {
                    statusView?.showContent()
                }

                // The first success sets up the RecyclerView with a linear layout, dp_10 item
                // spacing and the adapter. Later successes only replace the list, so the item
                // decoration is added just once.
                if (adapter == null) {
                    adapter = ClassAllStudentRcvAdapter(list)
                    adapter?.setOnItemClickListener(ActivityClickListener(this))
                    findViewById<RecyclerView>(R.id.rcv).layoutManager = LinearLayoutManager(this)
                    findViewById<RecyclerView>(R.id.rcv)
                        .addItemDecoration(
                            LinearItemDecoration(
                                getDimenPixelSize(
                                    this,
                                    R.dimen.dp_10
                                )
                            )
                        )
                    findViewById<RecyclerView>(R.id.rcv).adapter = adapter
                } else {
                    adapter?.setList(list)
                }

                // Each success marks the refresh layout as having no more data, so no further page
                // is requested.
                refreshLayout?.setNoMoreData(true)

            }

            "0003" -> {
                //token过期
                this.reLogin()
                statusView?.showError()
            }

            else -> {
                // For any other code, the server message is shown and the error state is
                // displayed.
                ToastUtils.showShort(data.getMessage())
                statusView?.showError()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        getService().detachView()
    }


    override fun onLeave(data: RequestParams) {

    }

    override fun onWarn(data: RequestParams) {

    }

    /**
     * Created on the first search click and kept for the rest of the activity's life.
     */
    var searchFragment: StudentSearchFragment? = null

    /**
     * showBlockLoad is handed to the presenter as the loading display style, and every call here
     * passes LoadStatus.LAYOUT. Returns without loading while classId is empty.
     */
    fun loadStudents(showBlockLoad: LoadStatus) {
        if (classId.isEmpty()) {
            return
        }

        // The token is copied from key-value storage into the "token" parameter, and then the
        // class id is added.
        val requestParams = RequestParams(null).also {
            MmkvStringReader.put(
                "userLoginInfoFile", "userToken", "",
                "mmkvWithID(USER_LOGIN_FI\u2026codeString(KEY_TOKEN, \"\")",
                it, "token"
            )
            it.put("classId", classId)
        }

        getService().load(requestParams, showBlockLoad)
    }


    fun getService() = serviceLazy.value

    companion object {
        const val DEFAULT_CODE = 0
    }
}
