/*
 * Shows a form that either adds a student to a class or edits one, depending on the "type" intent
 * extra (0 adds, any other value edits), and requires a "classId" extra. Views are looked up
 * through findViewCached. Text watchers keep the submit button enabled only while the name and the
 * number are both non-empty. Two tappable rows act as a single-choice sex selector. Submitting
 * opens a confirmation dialog whose action builds a signed form and sends addStudent or
 * updateStudent through a DetailPresenter, which is attached at construction and detached in
 * onDestroy. onWarn and onEnter react to result codes with add and edit outcomes.
 */
package com.telriro.teacher.ui.classManager.activity

import android.text.Selection
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import app.base.listener.ContactCallback
import app.callback.SimpleTextWatcher
import app.consumer.AddStudentConsumer
import app.consumer.AddStudentErrorConsumer
import app.consumer.EditStudentConsumer
import app.consumer.EditStudentErrorConsumer
import app.data.JsonUtils
import app.data.RequestParams
import app.dialog.listeners.EditTextBinder
import app.dialog6.showDoubleToast
import app.helpers.MmkvStringReader
import app.helpers.SchedulerUtil
import app.loader.DetailPresenter
import app.rx.ApiServiceHolder
import app.util2.buildSignedForm
import app.util2.getValueOrDefault
import app.util2.reLogin
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseWhiteStatusActivity
import com.telriro.teacher.base.event.AddStudentEvent
import com.telriro.teacher.view.customView.RTextView
import com.telriro.teacher.view.customView.TitleBackView

class AddOneStudentActivity : BaseWhiteStatusActivity(), ContactCallback, View.OnClickListener {
    /**
     * Taken from the intent in initData. An empty value shows a toast and closes the screen.
     */
    private lateinit var classId: String
    /**
     * 0 means add mode. Labels and submit treat any other value as edit mode, but loadData
     * pre-fills only when it is exactly 1.
     */
    private var type = 0
    /**
     * Parsed only when type is 1. It supplies studentId, studentNo, studentName and studentSex for
     * editing.
     */
    private var jsonMap: Map<*, *>? = null
    /**
     * Caches views by resource id so repeated lookups skip findViewById. Only non-null results are
     * stored.
     */
    private val viewCache: MutableMap<Int, View> = LinkedHashMap()

    companion object {
        //学员姓名与学号都不为空时才可提交
        fun refreshSubmitEnabled(activity: AddOneStudentActivity) {
            // Forced non-null, so this must only run once the layout holding these ids is set.
            val rtvSubmit: RTextView = activity.findViewCached<RTextView>(R.id.rtv_submit)!!
            val nameLength = activity.findViewCached<EditText>(R.id.edt_student_name)!!.text.length
            // Example: name "Li" (length 2) with an empty number gives false, so submit stays
            // disabled until a number is typed.
            val enabled =
                nameLength > 0 && activity.findViewCached<EditText>(R.id.edt_student_id)!!.text.length > 0
            rtvSubmit.isEnabled = enabled
        }
    }

    private val presenter: DetailPresenter by lazy {
        DetailPresenter()
    }

    init {
        // Runs during construction, which also triggers the lazy presenter creation.
        presenter.attachView(this)
    }

    override fun initData() {
        classId = intent?.getStringExtra("classId") ?: ""
        // finish() does not return early, so type and jsonMap are still read below even when
        // classId is empty.
        if (classId.length == 0) {
            ToastUtils.showShort("进入异常!")
            finish()
        }
        type = intent?.getIntExtra("type", 0) ?: 0
        if (type == 1) {
            jsonMap = JsonUtils.parseMap(intent?.getStringExtra("jsonMap"))
        }
    }

    override fun initView() {
        // Sets the title and button text per mode. Any non-zero type gets the edit labels.
        if (type == 0) {
            findViewCached<TitleBackView>(R.id.title_view)?.setTitle("添加学员")
            findViewCached<TextView>(R.id.rtv_submit)?.text = "确定添加"
        } else {
            findViewCached<TitleBackView>(R.id.title_view)?.setTitle("修改学员信息")
            findViewCached<TextView>(R.id.rtv_submit)?.text = "提交修改"
        }
        // Boy is the default selection. In edit mode loadData may switch it.
        findViewCached<LinearLayout>(R.id.ll_sex_boy)?.isSelected = true
    }


    override fun onClick(view: View?) {
        when (view?.id) {
            // Selecting one sex row always clears the other, so exactly one stays selected.
            R.id.ll_sex_boy -> {
                findViewCached<LinearLayout>(R.id.ll_sex_boy)?.isSelected = true
                findViewCached<LinearLayout>(R.id.ll_sex_girl)?.isSelected = false
            }

            R.id.ll_sex_girl -> {
                findViewCached<LinearLayout>(R.id.ll_sex_boy)?.isSelected = false
                findViewCached<LinearLayout>(R.id.ll_sex_girl)?.isSelected = true
            }

            R.id.rtv_submit -> {
                // Asks for confirmation first. The trailing lambda holds the request that is
                // actually sent.
                supportFragmentManager.showDoubleToast(
                    "submitTips",
                    if (type == 0) "确定添加当前学员?" else "确定提交当前修改信息?",
                    "继续编辑", "确定", null
                ) {

                    if (type == 0) {
                        val params = RequestParams(null)
                        MmkvStringReader.put(
                            "userLoginInfoFile", "userToken", "",
                            "mmkvWithID(USER_LOGIN_FI…codeString(KEY_TOKEN, \"\")", params, "token"
                        )
                        params.put("classId", classId)
                        params.put(
                            "studentName",
                            findViewCached<EditText>(R.id.edt_student_name)!!.text.toString()
                        )
                        EditTextBinder.putText(findViewCached<EditText>(R.id.edt_student_id)!!, params, "studentNo")
                        params.put(
                            "studentSex",
                            if (findViewCached<LinearLayout>(R.id.ll_sex_girl)!!.isSelected) 0 else 1
                        )
                        // createAction is sent only on add. The update request carries studentId
                        // instead.
                        params.put("createAction", 0)
                        // Checked before using presenter.view, since the loading message goes
                        // through the attached view.
                        presenter.checkViewAttached()
                        presenter.view?.showLoading("添加中...")
                        val requestBody = params.buildSignedForm()
                        val disposable = SchedulerUtil.applySchedulers(
                            ApiServiceHolder.service.addStudent(requestBody),
                            "RetrofitManager.service.…chedulerUtils.ioToMain())"
                        ).subscribe(AddStudentConsumer(presenter), AddStudentErrorConsumer(presenter))
                        // The subscription is registered with the presenter rather than kept by
                        // the activity.
                        presenter.addSubscription(disposable)
                    } else {
                        val params = RequestParams(null)
                        MmkvStringReader.put(
                            "userLoginInfoFile", "userToken", "",
                            "mmkvWithID(USER_LOGIN_FI…codeString(KEY_TOKEN, \"\")", params, "token"
                        )
                        params.put("classId", classId)
                        // Becomes null when jsonMap is null, for example if the "jsonMap" extra
                        // was missing or unparsable.
                        params.put("studentId", jsonMap?.let { getValueOrDefault(it, "studentId", "") })
                        params.put(
                            "studentName",
                            findViewCached<EditText>(R.id.edt_student_name)!!.text.toString()
                        )
                        EditTextBinder.putText(findViewCached<EditText>(R.id.edt_student_id)!!, params, "studentNo")
                        params.put(
                            "studentSex",
                            if (findViewCached<LinearLayout>(R.id.ll_sex_girl)!!.isSelected) 0 else 1
                        )
                        presenter.checkViewAttached()
                        presenter.view?.showLoading("修改中...")
                        val requestBody = params.buildSignedForm()
                        val disposable = SchedulerUtil.applySchedulers(
                            ApiServiceHolder.service.updateStudent(requestBody),
                            "RetrofitManager.service.…chedulerUtils.ioToMain())"
                        ).subscribe(EditStudentConsumer(presenter), EditStudentErrorConsumer(presenter))
                        presenter.addSubscription(disposable)
                    }

                }
            }

            else -> {}
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the presenter that was attached in the init block.
        presenter.detachView()
    }


    override fun initListener() {
        super.initListener()
        findViewCached<RTextView>(R.id.rtv_submit)!!.setOnClickListener(this)
        // Starts disabled. Only the text watchers below can enable it.
        findViewCached<RTextView>(R.id.rtv_submit)!!.isEnabled = false
        findViewCached<LinearLayout>(R.id.ll_sex_boy)?.setOnClickListener(this)
        findViewCached<LinearLayout>(R.id.ll_sex_girl)?.setOnClickListener(this)
        // One watcher instance is shared by both fields, and every text change re-evaluates both
        // lengths.
        val classeEditTextListener = object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                refreshSubmitEnabled(this@AddOneStudentActivity)
            }
        }
        findViewCached<EditText>(R.id.edt_student_name)!!.addTextChangedListener(classeEditTextListener)
        findViewCached<EditText>(R.id.edt_student_id)!!.addTextChangedListener(classeEditTextListener)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_edit
    }

    override fun loadData() {
        if (type == 1) {
            jsonMap?.let {
                val studentNo = getValueOrDefault(it, "studentNo", "")
                findViewCached<EditText>(R.id.edt_student_id)?.setText(studentNo)
                findViewCached<EditText>(R.id.edt_student_name)?.setText(
                    getValueOrDefault(
                        it,
                        "studentName",
                        ""
                    )
                )
                // Any value other than 1, including null or 0, selects the girl row.
                val sex = getValueOrDefault(it, "studentSex", 0)?.toInt()
                if (sex == 1) {
                    findViewCached<LinearLayout>(R.id.ll_sex_boy)?.isSelected = true
                    findViewCached<LinearLayout>(R.id.ll_sex_girl)?.isSelected = false
                } else {
                    findViewCached<LinearLayout>(R.id.ll_sex_boy)?.isSelected = false
                    findViewCached<LinearLayout>(R.id.ll_sex_girl)?.isSelected = true
                }
                // Focuses the name field and moves the caret to the end. For example, a
                // 4-character name puts the caret at index 4.
                findViewCached<EditText>(R.id.edt_student_name)?.requestFocus()
                (findViewCached<EditText>(R.id.edt_student_name))!!.text.apply {
                    Selection.setSelection(this, this.toString().length)
                }
            }
        }
    }

    override fun onAttach(data: RequestParams) {

    }

    override fun onNext(data: RequestParams) {

    }

    /**
     * Branches on the response code. "0000" posts AddStudentEvent(0), shows the add-success toast
     * and closes. "0003" calls reLogin. Anything else shows the returned message.
     */
    override fun onWarn(data: RequestParams) {
        data.let {
            when (it.code) {
                "0000" -> {
                    AddStudentEvent(0).sendEvent()
                    ToastUtils.showShort("学员信息添加成功!")
                    finish()
                }

                "0003" -> {
                    reLogin()
                }

                else -> {
                    ToastUtils.showShort(it.message)
                }
            }
        }
    }

    /**
     * Same handling as onWarn, but "0000" posts AddStudentEvent(1) with the edit-success toast.
     */
    override fun onEnter(data: RequestParams) {
        data.let {
            when (it.code) {
                "0000" -> {
                    AddStudentEvent(1).sendEvent()
                    ToastUtils.showShort("学员信息修改成功!")
                    finish()
                }

                "0003" -> {
                    reLogin()
                }

                else -> {
                    ToastUtils.showShort(it.message)
                }
            }
        }
    }

    override fun onResult(data: RequestParams) {

    }

    override fun onLeave(data: RequestParams) {

    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Only a press (ACTION_DOWN) is examined. Moves and releases pass straight through.
        if (ev != null && ev.action == MotionEvent.ACTION_DOWN) {
            //焦点在学员姓名或学号输入框时不隐藏软键盘
            if (currentFocus == findViewCached<EditText>(R.id.edt_student_name) || currentFocus == findViewCached<EditText>(
                    R.id.edt_student_id
                )
            ) {
                return super.dispatchTouchEvent(ev)
            }
            //点击当前获得焦点的EditText区域之外时隐藏软键盘
            var isClearEdit = false
            if (currentFocus is EditText) {

                val v: View = currentFocus as EditText
                val l = intArrayOf(0, 0)
                v.getLocationOnScreen(l)
                val left = l[0]
                val top = l[1]
                val bottom = top + v.height
                val right = left + v.width
                // Uses strict bounds: with left 100 and width 200 (right 300), a touch at rawX 300
                // counts as outside and hides the keyboard.
                isClearEdit = !(ev.rawX > left && ev.rawX < right && ev.rawY > top && ev.rawY < bottom)
            }
            if (isClearEdit) {
                KeyboardUtils.hideSoftInput(this)
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    //按id缓存已查找到的View
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findViewCached(id: Int): T? {
        // Looks in the cache first and falls back to findViewById on a miss. The cast is
        // unchecked, so a wrong type parameter surfaces only where the caller uses the result.
        var view = viewCache[id]
        if (view == null) {
            view = findViewById<View>(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view as T?
    }
}
