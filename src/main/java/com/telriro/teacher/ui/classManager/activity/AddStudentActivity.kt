/*
 * Screen where a teacher builds a list of students for a new class and submits it to create the
 * class. initData reads the class JSON and display name from the launching Intent, initView
 * inflates the student input form, and loadData sets up the list adapter with that form attached
 * as its footer. onClick validates form input and adds or edits rows in the adapter, and it also
 * sends the final create request. The presenter delivers the server reply to onQuit.
 * classExampleName is lateinit, so initData must run before initView reads it or the access
 * throws.
 */
package com.telriro.teacher.ui.classManager.activity

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import bean.RequestParams
import app.export.ClickGuard
import com.blankj.utilcode.util.ToastUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseWhiteStatusActivity
import com.telriro.teacher.base.MyApplication
import com.telriro.teacher.base.bean.LoadStatus
import com.telriro.teacher.base.event.CreateClassEvent
import com.telriro.teacher.mvp.classManager.model.bean.StudentInfo
import com.telriro.teacher.ui.classManager.adapter.AddStudentListAdapter
import com.telriro.teacher.view.customView.RTextView
import com.telriro.teacher.view.customView.TitleBackView
import consumer.SubmitErrorConsumer
import consumer.SubmitResultConsumer
import app.base.listener.HomeCallback
import app.dialog6.showDoubleToast
import com.blankj.utilcode.util.ViewUtils
import app.ui.listener.MultiClickListener
import app.loader.SubmitPresenter
import app.rx.ApiServiceHolder
import app.helpers.SchedulerUtil
import app.util2.buildSignedForm
import app.util2.reLogin
import app.util2.setVisible

/**
 * Of the HomeCallback methods, only onQuit does anything, because the create-class request is the
 * only call this screen sends through the presenter.
 */
class AddStudentActivity : BaseWhiteStatusActivity(), HomeCallback, View.OnClickListener {

    /**
     * Holds the views returned by findViewCached, keyed by view id. A lookup that returns null is
     * not stored, so the next call tries again.
     */
    private val viewCache = mutableMapOf<Int, View>()

    var studentAdapter: AddStudentListAdapter? = null
    /**
     * This is the inflated input form. The form views below are found inside it rather than in the
     * activity layout, and loadData adds it as the list footer.
     */
    @set:JvmName("assignContentView")
    @get:JvmName("inputContentView")
    var contentView: View? = null
    var classNameView: TextView? = null
    var addedCountView: TextView? = null
    var nameEdit: EditText? = null
    var numberEdit: EditText? = null
    var maleButton: View? = null
    var femaleButton: View? = null
    var editPanel: View? = null
    var cancelButton: View? = null
    var saveButton: View? = null
    /**
     * Built from the jsonData extra. At submit time the student list is added to it, and onQuit
     * reads schoolName back from it.
     */
    lateinit var submitData: RequestParams
    lateinit var classExampleName: String
    var isEditing: Boolean = false
    /**
     * Index of the adapter row that the form overwrites while isEditing is true. -1 means no row
     * is being edited.
     */
    var editingPosition: Int = -1
    /**
     * Created lazily, but the init block forces creation so the presenter is attached while the
     * activity is being constructed.
     */
    private val presenterLazy: Lazy<SubmitPresenter> = lazy {
        SubmitPresenter()
    }

    init {
        getPresenter().attachView(this)
    }

    fun getPresenter(): SubmitPresenter = presenterLazy.value
    override fun onLoaded(data: RequestParams) = Unit
    /**
     * Branches on the response code: "0000" opens the success screen, "0003" triggers reLogin, and
     * any other code shows the server message.
     */
    override fun onQuit(data: RequestParams) {
        val code = data.getCode()
        when (code) {
            "0000" -> {
                ToastUtils.showShort("班级创建成功!")
                CreateClassEvent().sendEvent()
                // The whole response is forwarded as JSON, together with the school name from the
                // request, and this screen then closes.
                val json = data.toJson()
                val schoolName = submitData.getString("schoolName", "")
                val intent = Intent(this, CreateClassSuccessActivity::class.java)
                intent.putExtra("data", json)
                intent.putExtra("schoolName", schoolName)
                startActivity(intent)
                finish()
            }

            "0003" -> {
                reLogin()
            }

            else -> {
                ToastUtils.showShort(data.getMessage())
            }
        }
    }

    override fun onZoom(data: RequestParams) = Unit
    override fun onJoin(data: RequestParams) = Unit
    override fun initView() {
        (findViewCached(R.id.title_view) as TitleBackView).setTitle("添加学员")
        val sureButton = RTextView(this, null).apply {
            text = "确定并提交"
            textSize = 15f
            // Normal and pressed colours are set separately. Because the text view copies its
            // parent's state and the click listener sits on the rl_btn container, pressing the
            // container switches the text to the pressed colour.
            textColorNormal = MyApplication.getAppContext().resources.getColor(R.color.color_4793FF)
            applyStyle()
            setTextColorPressed(MyApplication.getAppContext().resources.getColor(R.color.color_FFFFFF))
            isDuplicateParentStateEnabled = true
        }
        (findViewCached(R.id.rl_btn) as RelativeLayout).addView(sureButton)
        
        // Pull-to-refresh and load-more are turned off, while over-scroll dragging stays on.
        refreshLayout?.apply {
            setEnableRefresh(false)
            setEnableLoadMore(false)
            setEnableOverScrollDrag(true)
        }
        (findViewCached(R.id.rl_btn) as RelativeLayout).setOnClickListener(this)
        // Inflated here so that loadData can later attach it as the adapter footer.
        contentView = ViewUtils.layoutId2View(R.layout.inflater_input_student)
        classNameView = contentView?.findViewById(R.id.tv_class_name)
        addedCountView = contentView?.findViewById(R.id.tv_number)
        nameEdit = contentView?.findViewById(R.id.et_name)
        numberEdit = contentView?.findViewById(R.id.et_phone)
        editPanel = contentView?.findViewById(R.id.ll_edit)
        maleButton = contentView?.findViewById(R.id.tv_male)
        femaleButton = contentView?.findViewById(R.id.tv_femail)
        cancelButton = contentView?.findViewById(R.id.tv_cancel)
        saveButton = contentView?.findViewById(R.id.tv_save)
        numberEdit?.setRawInputType(8194)
        // The form starts with male selected, matching the state that resetForm restores.
        maleButton?.setSelected(true)
        
        classNameView?.text = classExampleName
    }

    override fun initListener() {
        super.initListener()
        saveButton?.setOnClickListener(this)
        cancelButton?.setOnClickListener(this)
        maleButton?.setOnClickListener(this)
        femaleButton?.setOnClickListener(this)
    }

    override fun initData() {
        // If the extra is missing, finish() is called, and its result becomes the value passed to
        // RequestParams.
        val jsonData: Any = intent?.getStringExtra("jsonData") ?: finish()
        classExampleName = intent?.getStringExtra("classExampleName") ?: ""
        submitData = RequestParams(jsonData)
    }

    override fun loadData() {
        // This guard means repeated loadData calls do not recreate the adapter or add the footer
        // twice.
        if (studentAdapter == null) {
            studentAdapter = AddStudentListAdapter(ArrayList()).apply {
                // Taps on the edit and delete buttons inside a row are passed through
                // MultiClickListener wrapping this activity.
                addChildClickViewIds(R.id.tv_edit, R.id.btn_delete)
                setOnItemChildClickListener(MultiClickListener(this@AddStudentActivity))
            }
            (findViewCached(R.id.rcv) as RecyclerView).setLayoutManager(LinearLayoutManager(this))
            (findViewCached(R.id.rcv) as RecyclerView).setAdapter(studentAdapter)
            // If the form was never inflated, the adapter stays attached without a footer.
            var myView = contentView ?: return
            var addStudentListAdapter = studentAdapter ?: return
            addStudentListAdapter.addFooterView(myView)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_add_student

    override fun onDestroy() {
        super.onDestroy()
        // Detaching the presenter after teardown stops it from calling back into a destroyed view.
        getPresenter().detachView()
    }

    override fun onClick(v: View?) {
        when (v?.getId()) {
            R.id.rl_btn -> {
                // Taps within 800 ms of the previous one are ignored
                val currentTimeMillis = System.currentTimeMillis()
                val outerFlag = currentTimeMillis - ClickGuard.lastClickTime >= 800L
                // The time is stored even for ignored taps. With taps at 0, 500 and 1000 ms, both
                // later taps are dropped, because each gap from the previous tap is only 500 ms.
                ClickGuard.lastClickTime = currentTimeMillis
                if (outerFlag) {
                    supportFragmentManager.showDoubleToast("submitTips", "确定创建当前班级?", "继续编辑", "确定") {
                        // The list is copied into the request only on confirmation, so it reflects
                        // the adapter rows at that moment.
                        submitData.putList(studentAdapter?.data)
                        val presenter = getPresenter()
                        // The view is checked here before the loading indicator is shown on it.
                        presenter.checkViewAttached()
                        presenter.view?.showLoading("班级创建中...", LoadStatus.OPERATE)
                        val requestBody = submitData.buildSignedForm()
                        val disposable = ApiServiceHolder.service.createClass(requestBody)
                            .compose(SchedulerUtil.ioToMain())
                            .subscribe(SubmitResultConsumer(presenter), SubmitErrorConsumer(presenter))
                        // The subscription is registered with the presenter so it can be tracked
                        // together with its other work.
                        presenter.addSubscription(disposable)
                    }
                }
            }
            R.id.tv_cancel -> {
                // When no edit is in progress, the form is cleared without asking for
                // confirmation.
                if (isEditing) {
                    supportFragmentManager.showDoubleToast("operateTips", "当前修改编辑未完成，是否放弃当前编辑？", "继续编辑", "确定") {
                        resetForm()
                    }
                } else {
                    resetForm()
                }
            }
            R.id.tv_save -> {
                val name = nameEdit?.getText()?.toString() ?: ""
                val studentNo = numberEdit?.getText()?.toString() ?: ""
                // A name is required, but the student number may be empty.
                if (name.isEmpty()) {
                    ToastUtils.showShort("学员名称不能为空!")
                    nameEdit?.requestFocus()
                } else {
                    val existing = studentAdapter?.data
                    if (existing != null) {
                        // An empty number never counts as a duplicate, and in edit mode the row
                        // being edited is skipped. With rows "01" and "02", editing row 1 to "02"
                        // passes, while "01" is rejected.
                        for ((index, item) in existing.withIndex()) {
                            val student = item as StudentInfo
                            if (isEditing) {
                                if (index != editingPosition && studentNo.length > 0 && studentNo == student.studentNo) {
                                    ToastUtils.showShort("学号重复，请重新输入！")
                                    return
                                }
                            } else if (studentNo.length > 0 && studentNo == student.studentNo) {
                                ToastUtils.showShort("学号重复，请重新输入！")
                                return
                            }
                        }
                    }
                    if (isEditing) {
                        val adapter2 = studentAdapter
                        if (adapter2 != null) {
                            // The item is cast to a nullable type, so if no StudentInfo is
                            // returned, nothing is written.
                            val student = adapter2.getItem(editingPosition) as StudentInfo?
                            if (student != null) {
                                student.studentName = nameEdit?.getText()?.toString() ?: ""
                                student.studentNo = studentNo
                                // The xor flips the flag: with female selected, 1 xor 1 gives 0,
                                // and with male selected, 0 xor 1 gives 1. So studentSex is 1 for
                                // male and 0 for female.
                                val sex = if (femaleButton?.isSelected() == true) 1 else 0
                                student.studentSex = sex xor 1
                                studentAdapter?.notifyItemChanged(editingPosition)
                            }
                        }
                        // Editing changes a row in place, so the added-count label is not
                        // refreshed. editingPosition keeps its old value here.
                        editPanel?.setVisible(false)
                        isEditing = false
                    } else {
                        editPanel?.setVisible(false)
                        editingPosition = -1
                        val adapter3 = studentAdapter
                        if (adapter3 != null) {
                            val studentName = nameEdit?.getText()?.toString() ?: ""
                            var sex = if (femaleButton?.isSelected() == true) 1 else 0
                            sex = sex xor 1
                            adapter3.addData(StudentInfo(studentName, studentNo, sex))
                        }
                        // Recomputed from the adapter size after every append.
                        updateAddedCount()
                        // Shows the list title once at least one student has been added.
                        val safeView = contentView?.findViewById<View>(R.id.tv_list_title)
                        safeView?.setVisible(true)
                    }
                }
            }
            // The two buttons act as a pair, so exactly one of them is selected after either is
            // tapped.
            R.id.tv_male -> {
                maleButton?.setSelected(true)
                femaleButton?.setSelected(false)
            }
            R.id.tv_femail -> {
                maleButton?.setSelected(false)
                femaleButton?.setSelected(true)
            }
        }
    }

    fun updateAddedCount() {
        // Falls back to 0 while the adapter has not been created.
        addedCountView?.text = "已添加学员数：" + (studentAdapter?.data?.size ?: 0)
    }

    /**
     * Leaves edit mode, restores the default male selection and shows the input panel again.
     */
    fun resetForm() {
        isEditing = false
        editingPosition = -1
        nameEdit?.setText("")
        numberEdit?.setText("")
        maleButton?.setSelected(true)
        femaleButton?.setSelected(false)
        editPanel?.setVisible(true)
    }

    /**
     * The first successful lookup of each id goes through findViewById; later calls for that id
     * return the stored view.
     */
    fun findViewCached(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById<View>(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }

    companion object {
        const val INITIAL_FLAG = 0
    }

}
