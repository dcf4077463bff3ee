/*
 * Loads a list of students through a submit presenter, shows them in a RecyclerView and lets the
 * user filter them by text. loadData sends the stored token and graduationStatus. onLoaded keeps
 * the full list in students and renders it through showStudents, which builds the adapter on its
 * first call and swaps data on later calls. A search from the keyboard action filters the kept
 * list on a background dispatcher. Clearing the field restores the full list, but only while
 * isSearching is set, so the two listeners share that flag.
 */
package com.telriro.teacher.ui.classManager.activity

import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.MotionEvent
import android.widget.EditText
import android.widget.TextView

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager

import app.classmanager.callback.ViewActionHandler
import app.helpers.EditTextUtils
import app.base.listener.HomeCallback
import network.RequestParams
import app.loader.SubmitPresenter
import app.util2.getDimenPixelSize
import app.util2.getMapList
import app.util2.reLogin

import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseWhiteStatusActivity
import com.telriro.teacher.ui.classManager.adapter.ClassStudentCanTransferOutAdapter
import com.telriro.teacher.view.LinearItemDecoration
import com.tencent.mmkv.MMKV

import kotlinx.android.synthetic.main.activity_class_can_transfer_out_student.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ClassCanTransferOutStudentActivity : BaseWhiteStatusActivity(), HomeCallback {
    var adapter: ClassStudentCanTransferOutAdapter? = null

    /**
     * Holds the full unfiltered list from the last "0000" response and stays null until then.
     * search filters from it and restores it.
     */
    var students: MutableList<Map<String, Any>>? = null

    /**
     * Set when a non-empty search is submitted, so emptying the field reloads the full list once
     * rather than on every empty text change.
     */
    private var isSearching = false

    private val presenter by lazy {
        SubmitPresenter()
    }

    /**
     * Touching the lazy presenter here creates and attaches it during construction. onDestroy
     * detaches it.
     */
    init {
        presenter.attachView(this)
    }

    override fun onJoin(data: RequestParams) {
    }

    override fun onZoom(data: RequestParams) {
    }

    // Hides the keyboard when a touch lands outside the focused EditText.
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        run {
            if (ev != null && ev.action == MotionEvent.ACTION_DOWN) {
                val v = currentFocus
                if (v is EditText) {
                    val location = intArrayOf(0, 0)
                    v.getLocationOnScreen(location)
                    val leftValue = location[0]
                    val topValue = location[1]
                    val rightValue = leftValue + v.width
                    val bottomValue = topValue + v.height
                    // The bounds are exclusive, so a touch exactly on an edge counts as outside.
                    // For a field at x 100 with width 200, rawX 100 or 300 hides the keyboard,
                    // while 150 does not.
                    if (!(ev.rawX > leftValue && ev.rawX < rightValue
                                && ev.rawY > topValue && ev.rawY < bottomValue)
                    ) {
                        KeyboardUtils.hideSoftInput(this)
                    }
                }
            }
        }

        // The event is always passed on, so hiding the keyboard never consumes the touch.
        return super.dispatchTouchEvent(ev)
    }

    override fun onQuit(data: RequestParams) {
    }

    override fun getLayoutId(): Int = R.layout.activity_class_can_transfer_out_student

    override fun initListener() {
        super.initListener()
        edt_search_input.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                return when (actionId) {
                    // Only action id 3 runs a search and consumes the event. Other ids return
                    // false so default handling continues.
                    3 -> {
                        KeyboardUtils.hideSoftInput(edt_search_input)
                        val searchText = EditTextUtils.getText(edt_search_input)
                        isSearching = searchText.isNotEmpty()
                        search(searchText)
                        true
                    }

                    else -> {
                        false
                    }
                }
            }
        })
        edt_search_input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // True when the text is null or empty. The isSearching check keeps this from
                // calling search on every clear.
                if ((s != null && s.isEmpty()) || s == null) {
                    if (isSearching) {
                        isSearching = false
                        search("")
                    }
                }
            }
        })
    }

    override fun loadData() {
        val p = RequestParams(null)
        // A missing token falls back to an empty string, so the request is still sent.
        val userToken: String = MMKV.mmkvWithID("userLoginInfoFile").decodeString("userToken", "") ?: ""
        p.put("token", userToken)
        p.put("graduationStatus", defaultValue)
        presenter.submit(p)
    }

    override fun onLoaded(data: RequestParams) {
        when (data.code) {
            "0000" -> {
                students = getMapList(data)
                // With search false, an empty result shows the empty view without the search
                // message.
                showStudents(students!!, search = false)

                // The whole list arrives in one response, so the refresh layout is told there is
                // nothing more to load.
                refreshLayout?.setNoMoreData(true)
            }

            "0003" -> {
                // This code triggers reLogin and also shows the error view.
                this.reLogin()
                statusView?.showError()
            }

            else -> {
                ToastUtils.showShort(data.message)
                statusView?.showError()
            }
        }
    }

    /**
     * Picks empty or content state, adding the search message only for empty search results. The
     * adapter, layout manager and item decoration are set up only once, because decorations added
     * on every call would stack.
     */
    fun showStudents(students: MutableList<Map<String, Any>>, search: Boolean) {
        if (students.isEmpty()) {
            statusView?.showEmpty()
            if (search) {
                statusView?.setEmptyContent("没搜索到对应的班级")
            }
        } else {
            statusView?.showContent()
        }
        if (adapter == null) {
            adapter = ClassStudentCanTransferOutAdapter(students).also {
                it.setOnItemClickListener(ViewActionHandler(this))
            }
            rcv.layoutManager = LinearLayoutManager(this)
            rcv.setHasFixedSize(true)
            val horizontalSpacing = getDimenPixelSize(R.dimen.margin_horizontal_12)
            rcv.addItemDecoration(LinearItemDecoration(horizontalSpacing))
            rcv.adapter = adapter
        } else {
            // Search results go through setNewInstance; the full list goes through setList.
            if (search) adapter?.setNewInstance(students) else adapter?.setList(students)
        }
    }

    private fun search(searchText: String) {
        // Searching before the first successful load does nothing.
        if (this.students == null || adapter == null) return
        if (searchText.isEmpty()) {
            showStudents(this.students!!, search = false)
        } else {
            lifecycleScope.launch(Dispatchers.Main) {
                // Filter off the main thread, then show the matches.
                val result = withContext(Dispatchers.Default) {
                    // Matching is case-sensitive on each value's string form. For example, "Li"
                    // matches a value "Lily" but not "lily".
                    students!!.filter { student ->
                        student.values.any { it.toString().contains(searchText) }
                    }.toMutableList()
                }
                // Runs on Main because the coroutine was launched there.
                showStudents(result, search = true)
            }
        }
    }

    override fun initView() {
    }

    override fun initData() {
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    companion object {
        /**
         * Sent as graduationStatus in loadData.
         */
        const val defaultValue: Int = 0
    }
}
