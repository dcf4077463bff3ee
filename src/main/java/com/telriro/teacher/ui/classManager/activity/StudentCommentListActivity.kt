/*
 * Shows one student's comments and lets the teacher add a new one. initData reads the class,
 * student and name from the intent and the class's level data from MMKV. loadData and each
 * successful add call loadComments, which builds a signed request through the presenter; onWake
 * draws the returned list. Adding either opens a level picker, whose selection goes to
 * StudentCommentSelectListener, or opens the input dialog directly; onJump handles the add result.
 * The presenter is attached at construction and detached in onDestroy.
 */
package com.telriro.teacher.ui.classManager.activity

import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.listener.NoticeCallback
import app.classmanager.callback.CommentSubmitTask
import app.classmanager.callback.StudentCommentSelectListener
import app.consumer.SwitchConsumer
import app.consumer.ViewUpdateConsumer
import app.data.JsonUtils
import app.data.RequestParams
import app.dialog6.showDoubleToast
import app.dialog2.InputDialog
import app.filter.WheelPickerPopup
import app.helpers.MmkvStringReader
import app.helpers.SchedulerUtil
import app.loader.ExamPresenter
import app.rx.ApiServiceHolder
import io.reactivex.internal.functions.Functions
import app.util2.buildSignedForm
import app.util2.getDimenPixelSize
import app.util2.getMapList
import app.util2.getValueOrDefault
import app.util2.reLogin
import com.blankj.utilcode.util.ToastUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseWhiteStatusActivity
import com.telriro.teacher.base.bean.LoadStatus
import com.telriro.teacher.ui.classManager.adapter.StudentCommentsAdapter
import com.telriro.teacher.view.LinearItemDecoration
import com.telriro.teacher.view.customView.TitleBackView
import com.tencent.mmkv.MMKV

class StudentCommentListActivity : BaseWhiteStatusActivity(), NoticeCallback, View.OnClickListener {

    /**
     * Although lazy, the init block below reads it, so the presenter is created when the activity
     * object is constructed.
     */
    val presenter by lazy { ExamPresenter() }

    lateinit var classId:String
    lateinit var studentId:String
    private lateinit var studentName:String
    lateinit var levelName:String
    var levels: java.util.ArrayList<Map<String, Any?>>? = null
    private var semesterPicker: WheelPickerPopup? = null

    /**
     * -1 means no level filter: loadComments leaves levelIden out of the request for this value.
     */
    var levelIden = -1

    private var adapter:StudentCommentsAdapter? = null

    /**
     * Runs during construction, before any lifecycle callback, so the presenter has its view
     * before loadData can issue a request.
     */
    init {
        presenter.attachView(this)
    }

   override fun getLayoutId(): Int {
        return R.layout.activity_student_comment_list
    }

    override fun initData() {
        classId = intent?.getStringExtra("classId") ?: ""
        studentId = intent?.getStringExtra("studentId") ?: ""
        studentName = intent?.getStringExtra("studentName") ?: ""
        // Returning here stops initData before the per-class MMKV keys below are built from an
        // empty classId.
        if (classId.isEmpty()) {
            ToastUtils.showShort("进入异常!")
            finish()
            return
        }
        levelName = MMKV.defaultMMKV().decodeString("class_levelName_$classId","") ?: ""
        "key_levels_$classId".let {
            val levelString = MMKV.defaultMMKV().decodeString(it, "")
            // levels stays null when nothing is stored under this class's key, which later makes
            // the add button skip the picker.
            levelString?.takeIf { it.isNotEmpty() }?.let {
                levels = JsonUtils.parseList(it) as java.util.ArrayList<Map<String, Any?>>
            }
        }

        // The stored value is later overwritten, because loadComments copies its argument into
        // levelIden and loadData calls it with the default -1.
        levelIden = (MMKV.defaultMMKV()?.decodeString("class_levelIden_$classId", "-1")?:"").toInt()
    }

    override fun initView() {
        findViewById<TitleBackView>(R.id.title_view).setTitle("${studentName}的评语")
    }




    override fun loadData() {
        loadComments(this)
    }


    override fun onWake(event: RequestParams) {
        when(event.getCode()) {
            "0000" -> {
                val list = event.getMapList()
                // An empty result still falls through to the adapter setup below, so the list is
                // cleared rather than left showing stale rows.
                if (list.isNullOrEmpty()) {
                    statusView?.showEmpty()
                } else {
                    statusView?.showContent()
                }
                // The RecyclerView is configured only on the first response, so the item
                // decoration is added once; later responses just replace the adapter's data.
                if (adapter == null) {
                    StudentCommentsAdapter(list).let {
                        adapter = it
                        findViewById<RecyclerView>(R.id.rcv).apply {
                            layoutManager = LinearLayoutManager(this@StudentCommentListActivity)
                            addItemDecoration(
                                LinearItemDecoration(
                                    this@StudentCommentListActivity.getDimenPixelSize(
                                        R.dimen.dp10
                                    )
                                )
                            )
                            // Inside apply this assigns the RecyclerView's own adapter property;
                            // the activity's field was set just above.
                            adapter = it
                        }
                    }
                } else {
                    adapter?.setList(list)
                }
                // Comments arrive in one response, so further loading is disabled after every
                // successful load.
                refreshLayout?.setNoMoreData(true)
            }
            "0003" -> {
                reLogin()
                statusView?.showError()
            }
            else -> {
                ToastUtils.showShort(event.getMessage())
                statusView?.showError()
            }
        }
    }

    override fun onClick(v: View?) {
        if(v?.id == R.id.ll_add_student_comment) {
            // With non-empty levels the user first picks a level; otherwise the input dialog opens
            // directly.
            levels?.takeIf { it.isNotEmpty() }?.let {
                // The picker is built once and reused, so its names are read from levels only on
                // the first click; a level without "name" shows "".
                if (semesterPicker == null) {
                    semesterPicker = WheelPickerPopup(this@StudentCommentListActivity, "选择学期")
                    val listNames = ArrayList<String>()
                    for (map in it) {
                        listNames.add(map.getValueOrDefault("name", ""))
                    }
                    semesterPicker?.setItems(listNames, 0, "")
                    semesterPicker?.selectionListener = StudentCommentSelectListener(this@StudentCommentListActivity)
                }
                semesterPicker?.showAtBottom(
                    findViewById<RecyclerView>(R.id.rcv)
                )
            } ?: kotlin.run{
                showAddCommentDialog()
            }
        }
    }

    override fun onJump(event: RequestParams) {
        when(event.getCode()) {
            "0000" -> {
                ToastUtils.showShort("添加评语成功!")
                // Reloads with the default -1, so the refreshed list has no level filter and
                // levelIden is reset to -1.
                loadComments(this)
            }
            "0003" -> {
                reLogin()
            }
            else -> {
                ToastUtils.showShort(event.getMessage())
            }
        }
    }

    override fun initListener() {
        super.initListener()
        findViewById<LinearLayout>(R.id.ll_add_student_comment).setOnClickListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    fun showAddCommentDialog() {
        val builder = InputDialog.Builder(this).apply {
            setButtons("添加", "${levelName}评语")
            setMaxLength(1000)
            setHint("输入评语")
            inputListener = object : InputDialog.OnInputConfirmListener{
                // The input dialog is dismissed before a second confirmation dialog tagged
                // "addComment" appears; a null content is passed to CommentSubmitTask as "".
                override fun onConfirm(dialog: InputDialog?, content: String?) {
                    dialog?.dismiss()
                    supportFragmentManager.showDoubleToast("addComment", "确定添加当前评语?", content, "取消", "确定", false, null, CommentSubmitTask(this@StudentCommentListActivity, content ?: ""))
                }
            }
            positiveText = "确定"
        }
        builder.create()?.show(builder)
    }




    companion object {
        const val defaultLevelIden = 0

        /**
         * Example: loadComments(activity, 2) stores 2 in levelIden and sends levelIden=2 with
         * classId, studentId and the token; with -1 the levelIden field is not sent.
         */
        fun loadComments(activity: StudentCommentListActivity, levelIden: Int = -1) {
            activity.levelIden = levelIden
            activity.presenter.let{
                val params = RequestParams(null).apply {
                    // Copies the stored user token from MMKV into the request under the key
                    // "token", with "" as the default.
                    MmkvStringReader.readMmkvString("userLoginInfoFile", "userToken", "", "mmkvWithID(USER_LOGIN_FI\u2026codeString(KEY_TOKEN, \"\")", this, "token")
                    put("classId", activity.classId)
                    put("studentId", activity.studentId)
                    if(levelIden != -1) {
                        put("levelIden", levelIden)
                    }
                }
                it.onLoading()
                it.view?.showLoading("请求中...", LoadStatus.LAYOUT)
                // creates the presenter's model on first use
                it.serviceLazy.value
                // The form is signed only after every parameter has been put, so all of them are
                // covered by the signature.
                val requestBody = params.buildSignedForm()
                val disposable = SchedulerUtil.applySchedulers(
                    ApiServiceHolder.service.getStudentComments(requestBody),
                    "RetrofitManager.service.\u2026chedulerUtils.ioToMain())"
                ).subscribe(
                    ViewUpdateConsumer(it),
                    SwitchConsumer(it),
                    Functions.EMPTY_ACTION,
                    Functions.emptyConsumer()
                )
                // Registers the subscription with the presenter, which holds it together with its
                // other subscriptions.
                it.addSubscription(disposable)
            }
        }
    }
}
