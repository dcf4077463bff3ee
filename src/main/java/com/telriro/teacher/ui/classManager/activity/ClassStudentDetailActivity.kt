/*
 * Shows one class student's details. launch passes the class id, student id and name through the
 * intent, and initData reads them, closing the screen when the student id is missing. loadData, or
 * a StudentInfoModifyEvent of type 0, calls syncData, which posts a signed request with the stored
 * login token through the presenter. onTrigger fills the header, the base-info stub and the
 * attachment list from a response, inflating each ViewStub once and reusing it on later refreshes.
 * onClick routes the header and the menu rows to other screens, and onDestroy detaches the
 * presenter and empties the temporary directory.
 */
package com.telriro.teacher.ui.classManager.activity

import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.loader.ClassPresenter
import app.export.StoragePaths
import request.JsonUtils

import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseWhiteStatusActivity
import com.telriro.teacher.base.MyApplication
import com.telriro.teacher.base.bean.LoadStatus
import com.telriro.teacher.base.event.StudentInfoModifyEvent
import com.telriro.teacher.ui.classManager.adapter.StudentEnclosureListAdapter
import com.telriro.teacher.view.LinearItemDecoration
import com.telriro.teacher.view.customView.CircleImageView
import com.telriro.teacher.view.customView.RTextView
import com.tencent.mmkv.MMKV

import app.helpers.DispatchClickListener

import app.classmanager.callback.ViewEventListener
import app.classmanager.callback.DrawableLoader
import app.export.DialogCancelAction

import app.base.listener.DetailCallback
import app.callback.ActivityRoute
import app.dialog2.CommonDialog
import app.dialog4.ColorResolver
import app.rx.ApiServiceHolder
import app.helpers.SchedulerUtil
import app.consumer.ViewUpdateConsumer
import app.consumer.SwitchConsumer
import app.util2.buildSignedForm
import app.util2.getDimenPixelSize
import app.util2.getMapListByKey
import app.util2.reLogin
import app.util2.setVisible
import app.util2.setViewSize
import imageviewer.ImageViewerLauncher

import fileutils.FileUtils
import params.RequestParams

import java.util.Locale
import java.util.Objects

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 班级学员详情
 */
@ActivityRoute
class ClassStudentDetailActivity : BaseWhiteStatusActivity(),View.OnClickListener,DetailCallback {

    /**
     * Created lazily on first access. The init block touches it, so the presenter exists and is
     * attached to this instance in the constructor, before any lifecycle callback.
     */
    val presenter by lazy{ ClassPresenter() }
    /**
     * Set in initData from the intent, falling back to an empty string. Reading it before initData
     * throws UninitializedPropertyAccessException.
     */
    lateinit var classId:String
    lateinit var studentId:String
    /**
     * Comes from the intent, not the response. onTrigger declares a local of the same name for the
     * header, so the header text and this field can differ.
     */
    private var studentName:String? = null
    /**
     * Replaced by each successful response. The header and the report entry append it in
     * full-width parentheses unless it is empty.
     */
    private var studentNo:String? = null
    /**
     * Holds the last successful response. It stays null until one arrives, and while it is null
     * the edit and supplement clicks do nothing.
     */
    private var studentData: RequestParams? = null
    /**
     * Relative avatar path. When it is null or empty, the header shows the bundled default and
     * clicking the avatar does nothing.
     */
    private var headPortrait:String? = null
    /**
     * Root of the inflated base-info stub. Null means the stub is not inflated yet; a ViewStub
     * removes itself on inflate, so later refreshes reuse this view.
     */
    private var baseInfoView:View? = null
    /**
     * Root of the inflated attachment stub, kept for the same reason as baseInfoView.
     */
    private var enclosureView:View? = null
    /**
     * A non-empty value shows the add-comment entry; an empty one hides it.
     */
    private var logId:String? = null
    /**
     * Built with the first non-empty file list. Later responses replace its data through setList
     * rather than rebuilding the RecyclerView.
     */
    var enclosureAdapter: StudentEnclosureListAdapter? = null

    companion object {
        /**
         * Zero is both the archive status that hides the status label and the only event type that
         * triggers a resync.
         */
        const val DEFAULT_VALUE = 0
        @JvmStatic
        fun launch(context: Context?,classId: String, studentId: String, studentName: String?) {
            // A null context makes the call a no-op instead of a crash.
            if (context == null) return
            context.startActivity(Intent(context, ClassStudentDetailActivity::class.java).apply {
                putExtra("classId", classId)
                putExtra("studentId", studentId)
                putExtra("studentName",studentName)
            })
        }
    }

    init {
        presenter.attachView(this)
    }

    override fun getLayoutId() = R.layout.activity_student_detail

    /**
     * On "0000" it toasts a withdrawal success, broadcasts StudentInfoModifyEvent(1) and goes
     * back. On "0003" it calls reLogin, and any other code toasts the server message.
     */
    override fun onUpdateState(data: RequestParams) {
        when (data.code) {
            "0000" -> {
                ToastUtils.showShort("该学员退学成功!")
                StudentInfoModifyEvent(1).sendEvent()
                onBackPressed()
            }
            "0003" -> reLogin()
            else -> ToastUtils.showShort(data.getMessage())
        }
    }

    override fun onQueue(data: RequestParams) {}

    override fun initData() {
        classId = intent?.getStringExtra("classId") ?: ""
        studentId  = intent?.getStringExtra("studentId") ?: ""
        // classId may stay empty, but an empty studentId ends the screen before syncData could
        // send it.
        if (studentId.isEmpty()) {
            ToastUtils.showShort("进入异常!")
            finish()
            return
        }
        studentName = intent?.getStringExtra("studentName")
    }

    /**
     * Zeroes rl_btn's padding, adds a 17dp more icon to it and routes its clicks to onClick, where
     * it opens the edit screen.
     */
    override fun initView() {
        val moreImg = ImageView(this).apply {
            setImageResource(R.mipmap.icon_more_vector_c_white)
        }
        findViewById<RelativeLayout>(R.id.rl_btn).run {
            setPadding(0, 0, 0, 0)
            addView(moreImg)
            val size = this@ClassStudentDetailActivity.getDimenPixelSize(R.dimen.dp_17)
            moreImg.setViewSize(size, size)
            setOnClickListener(this@ClassStudentDetailActivity)
        }
    }

    /**
     * Sends the menu rows, the avatar and the add-comment entry to this activity's onClick.
     */
    override fun initListener() {
        super.initListener()
        findViewById<LinearLayout>(R.id.ll_attendances).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_student_works).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_exam_record).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_student_comment).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_student_report).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_out_class).setOnClickListener(this)
        findViewById<CircleImageView>(R.id.iv_head_pic).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_add_student_comment).setOnClickListener(this)
    }

    /**
     * The first fetch uses the same path as the refreshes that events trigger.
     */
    override fun loadData() = syncData()

    /**
     * Only code "0000" changes state. studentData, logId, headPortrait and studentNo are
     * overwritten on each success, so the latest response wins.
     */
    override fun onTrigger(data: RequestParams) {
        when (data.code) {
            "0000" -> {
                studentData = data
                logId = data.outPojoWithDef("logId","")
                // 有logId则显示新增评价入口，否则隐藏
                findViewById<FrameLayout>(R.id.fl_add_student_comment).run {
                    setVisible(!logId.isNullOrEmpty())
                }
                // 头像
                headPortrait = studentData?.outPojoWithDef("headPortrait","")
                // An empty path uses the bundled default image. Otherwise Glide loads the path
                // appended to the media host and shows the same default while loading and on
                // error.
                if (headPortrait.isNullOrEmpty()) {
                    // 默认头像
                    findViewById<CircleImageView>(R.id.iv_head_pic).setImageResource(R.mipmap.default_handle_bg_vector_c_handle_bg)
                } else {
                    // 头像Url
                    val headPortraitUrl = "https://media.example${headPortrait}"
                    // 加载头像
                    val headPic = findViewById<CircleImageView>(R.id.iv_head_pic)
                    if (headPic != null) {
                        Glide.with(this).load(headPortraitUrl)
                            .placeholder(R.mipmap.default_handle_bg_vector_c_handle_bg)
                            .error(R.mipmap.default_handle_bg_vector_c_handle_bg)
                            .into(headPic)
                    }
                }
                // 学员名称
                val studentName = studentData?.outPojoWithDef("studentName","")
                // 学员编号
                studentNo = studentData?.outPojoWithDef("studentNo","")
                // Example: name X and number 12 give "X（12）", while an empty number gives just
                // "X".
                findViewById<RTextView>(R.id.rtv_student_name).run {
                    text = String.format(Locale.CHINA,"%s%s",studentName,
                        if (studentNo?.isEmpty() == true) "" else "（${studentNo}）")
                }
                // ID
                val memberNo = studentData?.outPojoWithDef("memberNo","")
                // A non-empty memberNo shows as "ID：" plus the value; an empty one hides the
                // label.
                if (memberNo!!.isNotEmpty()) {
                    findViewById<RTextView>(R.id.rtv_student_id).run {
                        text = "ID：${memberNo}"
                        setVisible(true)
                    }
                } else {
                    findViewById<RTextView>(R.id.rtv_student_id)?.setVisible(false)
                }
                // Sex code 1 picks the boy icon, and every other value, including the default 0,
                // picks the girl icon. If the load returns null, an empty BitmapDrawable keeps the
                // icon setters non-null.
                val studentSex = studentData?.outPojoWithDef("studentSex",0)
                findViewById<RTextView>(R.id.rtv_student_name).run {
                    // 根据男女设置性别图片
                    val sexDrawable = DrawableLoader.load(
                        if (studentSex == 1) R.mipmap.boy_icon_vector_c_space else R.mipmap.girl_icon_vector_c_space,
                        null
                    ) ?: BitmapDrawable()
                    selectedIcon = sexDrawable
                    normalIcon = sexDrawable
                    refreshIcon()
                }
                // 学员状态
                val archiveStatus = studentData!!.outPojoWithDef("archiveStatus",0)
                findViewById<TextView>(R.id.tv_archiveStatus).run {
                    // 状态为0则隐藏
                    setVisible(archiveStatus != DEFAULT_VALUE)
                    if (archiveStatus == 1) {
                        text = "(已封存)"
                    } else if (archiveStatus == 2) {
                        text = "(已退学)"
                    }
                }
                // 联系电话、备用联系方式、身份证号码、备注任一不为空时显示基础信息
                if (!(
                    data.outPojoWithDef("phone","").isEmpty()
                            && data.outPojoWithDef("secondPhone","").isEmpty()
                            && data.outPojoWithDef("cardNo","").isEmpty()
                            && data.outPojoWithDef("remark","").isEmpty()
                ) ) {
                    //显示基础信息布局
                    val baseViewHolder = if (baseInfoView == null) {
                        // This block runs only when phone, secondPhone, cardNo or remark is
                        // non-empty. The first time, it inflates vs_base_info and reveals divider
                        // v_line_1; after that, the kept root is wrapped again. There is no hiding
                        // branch, so once shown the block stays.
                        baseInfoView = findViewById<ViewStub>(R.id.vs_base_info).inflate()
                        findViewById<View>(R.id.v_line_1).setVisible(true)
                        BaseViewHolder(baseInfoView!!)
                    } else {
                        BaseViewHolder(baseInfoView!!)
                    }
                    // Each field is written even when empty, so an empty phone shows only its
                    // label.
                    baseViewHolder.setText(R.id.tv_phone, "联系电话：${data.outPojoWithDef("phone","")}")
                    baseViewHolder.setText(R.id.tv_phone_2, "备用联系方式：${data.outPojoWithDef("secondPhone","")}")
                    baseViewHolder.setText(R.id.tv_id_card,"身份证号码：${data.outPojoWithDef("cardNo","")}")
                    baseViewHolder.setText(R.id.tv_address,data.outPojoWithDef("remark",""))
                }

                // 获取附件数据
                val files = data.getMapListByKey("files")
                // An empty list leaves the attachment section as it was. A non-empty one inflates
                // vs_enclosure on first use and shows v_line_2.
                if (files.isNotEmpty()) {
                    // 显示附件布局
                    val recyclerView = if (enclosureView == null) {
                        enclosureView = findViewById<ViewStub>(R.id.vs_enclosure).inflate()
                        val enclosureList = enclosureView!!.findViewById<RecyclerView>(R.id.rv_enclosure)
                        findViewById<View>(R.id.v_line_2).setVisible(true)
                        enclosureList
                    } else {
                        enclosureView!!.findViewById<RecyclerView>(R.id.rv_enclosure)
                    }
                    // The layout manager, 5dp item spacing and adapter are set up once. Taps on
                    // ivEnclosureInList go to a ViewEventListener bound to this activity.
                    if (enclosureAdapter == null) {
                        enclosureAdapter = StudentEnclosureListAdapter(files).apply {
                            // 文件大小
                            addChildClickViewIds(R.id.ivEnclosureInList)
                            setOnItemChildClickListener(ViewEventListener(this@ClassStudentDetailActivity))
                        }
                        recyclerView.run {
                            layoutManager = LinearLayoutManager(this@ClassStudentDetailActivity)
                            val spaceSize = this@ClassStudentDetailActivity.getDimenPixelSize(R.dimen.dp_5)
                            addItemDecoration(LinearItemDecoration(spaceSize))
                            adapter = enclosureAdapter
                        }
                    } else {
                        enclosureAdapter?.setList(files)
                    }
                }

            }
            // token拦截
            "0003" -> reLogin()
            else -> ToastUtils.showShort(data.getMessage())
        }
    }

    /**
     * Besides detaching the presenter, it deletes everything inside StoragePaths.tempDir each time
     * this screen is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
        FileUtils.deleteAllInDir(FileUtils.getFileByPath(StoragePaths.tempDir))
    }

    /**
     * Routes clicks by view id. Each navigation passes classId and studentId, and most pass the
     * intent name, or an empty string when it is null.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            // 头像
            R.id.iv_head_pic -> {
                // With no avatar path the click does nothing; otherwise the full-size viewer opens
                // from the tapped view.
                if (!headPortrait.isNullOrEmpty()) {
                    // 头像Url
                    val headPortraitUrl = "https://media.example${headPortrait}"
                    // 显示头像大图
                    ImageViewerLauncher.openViewer(this@ClassStudentDetailActivity,headPortraitUrl,view = v)
                }
            }
            // 上课统计
            R.id.ll_attendances -> {
                val studentName = studentName ?: ""
                startActivity(Intent(this@ClassStudentDetailActivity, StudentAttendancesRecordActivity::class.java).apply {
                    putExtra("classId", classId)
                    putExtra("studentId", studentId)
                    putExtra("studentName", studentName)
                })
            }
            // 作品
            R.id.ll_student_works -> {
                val studentName = studentName ?: ""
                startActivity(Intent(this@ClassStudentDetailActivity, StudentWorksRecordActivity::class.java).apply {
                    putExtra("classId", classId)
                    putExtra("studentId", studentId)
                    putExtra("studentName", studentName)
                })
            }
            // 考试/周测
            R.id.ll_exam_record -> {
                val studentName = studentName ?: ""
                startActivity(Intent(this@ClassStudentDetailActivity, StudentExamRecordActivity::class.java).apply {
                    putExtra("classId", classId)
                    putExtra("studentId", studentId)
                    putExtra("studentName", studentName)
                })
            }
            // 查看历史评价
            R.id.ll_student_comment -> {
                val studentName = studentName ?: ""
                startActivity(Intent(this@ClassStudentDetailActivity, StudentCommentListActivity::class.java).apply {
                    putExtra("classId", classId)
                    putExtra("studentId", studentId)
                    putExtra("studentName", studentName)
                })
            }
            // 学情报告
            R.id.ll_student_report -> {
                // Unlike the other entries, the report gets the intent name with the response
                // number appended, e.g. "X（12）".
                val studentName =
                    String.format(Locale.CHINA,"%s%s",studentName ?: "",
                        if (studentNo?.isEmpty() == true) "" else "（${studentNo}）")
                startActivity(Intent(this@ClassStudentDetailActivity, StudyReportActivity::class.java).apply {
                    putExtra("classId", classId)
                    putExtra("studentId", studentId)
                    putExtra("studentName", studentName)
                })
            }
            // 退学
            R.id.ll_out_class -> {
                // The confirmation quotes the intent name. The confirm button dispatches back to
                // this activity, cancel uses DialogCancelAction, and cancelable is false.
                val content = StringBuilder("此操作不可恢复，确定“").append(studentName).append("”学员退学吗？")
                CommonDialog.Builder(this@ClassStudentDetailActivity).run {
                    setMessage(content.toString())
                    positiveText = "确定退学"
                    positiveListener = DispatchClickListener(this@ClassStudentDetailActivity)
                    negativeText = "取消"
                    negativeListener = DialogCancelAction
                    cancelable = false
                    startCountdown(5, ColorResolver.getColor(R.color.color_E8E8E8),
                        MyApplication.getAppContext().resources.getColor(R.color.color_666666))
                }
            }
            // 修改学员信息
            R.id.rl_btn -> studentData?.let {
                // Opens edit mode with type 1. The JSON map is the whole response plus studentId,
                // and Map plus replaces any studentId key already in the response.
                startActivity(Intent(this@ClassStudentDetailActivity, AddOneStudentActivity::class.java).apply {
                    putExtra("classId", classId)
                    putExtra("type", 1)
                    putExtra("jsonMap", JsonUtils.toJson(it.outPojoWhole() + ("studentId" to studentId)))
                })
            }
            // 补充学员信息
            R.id.ll_add_student_comment, R.id.rtv_student_point_add -> {
                // Both the add-comment entry and rtv_student_point_add send the full response
                // JSON. Before the first successful load they do nothing.
                studentData?.let {
                    startActivity(Intent(this@ClassStudentDetailActivity, StudentInformationSupplementActivity::class.java).apply {
                        putExtra("classId", classId)
                        putExtra("jsonData", it.toJson())
                    })
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleEvent(event:StudentInfoModifyEvent?) {
        // Null events and events whose type is not 0 return early; only type 0 resyncs.
        if (event?.type != DEFAULT_VALUE) return
        syncData()
    }


    /*****************************************自定义方法******************************************/
    /**
     * 同步数据
     */
    fun syncData() {
        // 请求参数
        val bodyNoToken = RequestParams(null)
        // The request carries classId, studentId and the token stored under userToken in the
        // userLoginInfoFile MMKV store, or an empty token when none is stored.
        bodyNoToken.put("classId", classId)
        bodyNoToken.put("studentId", studentId)
        bodyNoToken.put("token", MMKV.mmkvWithID("userLoginInfoFile").decodeString("userToken", ""))
        this@ClassStudentDetailActivity.presenter.run {
            // checkViewAttached runs first, then the view shows a layout-mode loading state.
            // requireNonNull throws if the presenter has no model.
            checkViewAttached()
            (view as DetailCallback?)?.showLoading("同步数据...", LoadStatus.LAYOUT)
            Objects.requireNonNull(model)
            // The signed form goes to getStudentDetail, which runs on IO and delivers on the main
            // thread. Results and errors go to consumers built on the presenter, and
            // addSubscription keeps the disposable.
            val requestBody = bodyNoToken.buildSignedForm()
            val disposable = ApiServiceHolder.service.getStudentDetail(requestBody)
                .compose(SchedulerUtil.ioToMain())
                .subscribe(ViewUpdateConsumer(this), SwitchConsumer(this))
            addSubscription(disposable)
        }
    }
}
