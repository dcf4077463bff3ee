/*
 * Shows the detail screen for one class. It reads a class id from the launching intent and
 * requests the class detail through the presenter. The response fills an inflated header view,
 * which sits above the student list and holds the class info, avatar, background, the
 * latest-record fragment and a photo strip. The presenter reports back through the
 * RegisterCallback methods: onRefresh handles the detail response, onLoad a result carrying a
 * groupId, and onClose a result that dissolves the class. EventBus events either swap the
 * background image or reload the detail. The header must be inflated in initView before
 * initListener, onRefresh or the findViewById override can reach its children.
 */
package com.telriro.teacher.ui.classManager.activity

import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.core.view.isInvisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.export.DialogCancelAction
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.google.android.material.appbar.AppBarLayout
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseWhiteStatusActivity
import com.telriro.teacher.base.MyApplication
import com.telriro.teacher.base.bean.LoadStatus
import com.telriro.teacher.base.event.AddClassRecordEvent
import com.telriro.teacher.base.event.ClassSetBgImageEvent
import com.telriro.teacher.base.event.DissolveClassEvent
import com.telriro.teacher.base.event.StudentInfoModifyEvent
import com.telriro.teacher.base.listener.AppBarStateListener
import com.telriro.teacher.ui.classManager.adapter.ClassDetailPhotosListAdapter
import com.telriro.teacher.ui.classManager.adapter.ClassStudentListAdapter
import com.telriro.teacher.ui.classManager.fragment.ClassRecordFragment
import com.telriro.teacher.ui.txIM.activity.GroupMembersBatchAddActivity
import com.telriro.teacher.view.LinearItemDecoration
import com.telriro.teacher.view.customView.CircleImageView
import com.telriro.teacher.view.customView.RTextView
import com.telriro.teacher.view.customView.TitleBackView
import com.tencent.mmkv.MMKV
import app.base.listener.RegisterCallback
import app.dialog2.CommonDialog
import app.util2.*
import app.ui.listener.DialogClickHandler
import app.ui.listener.MultiClickListener
import app.ui.listener.ViewEventDispatcher
import mvp.ClassDetailConsumer
import app.loader.ItemPresenter
import app.rx.ApiServiceHolder
import app.helpers.SchedulerUtil
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.popup.DeletePopup
import request.JsonUtils
import request.RequestParams
import app.callback.ActivityRoute
import util.ClipboardUtils
import util.DateFormatter
import util.FragmentUtils
import util.ScreenUtils
import com.blankj.utilcode.util.ViewUtils
import imageviewer.ImageViewerLauncher
import java.util.Locale

/**
 * 班级详情
 */
@ActivityRoute
class ClassDetailActivity : BaseWhiteStatusActivity(), RegisterCallback, View.OnClickListener {

    /**
     * Created on first access, which is the init block below, so the view is attached before any
     * request; the presenter collects request subscriptions and is detached in onDestroy.
     */
    val presenter by lazy { ItemPresenter() }

    /**
     * Relative path that gets the media host prefixed before loading; null or empty means no
     * background, so tapping the background opens the photo album instead of the image viewer.
     */
    private var bgImagePath: String? = null
    /**
     * Relative avatar path from the detail response; while it is empty, tapping the avatar does
     * nothing.
     */
    private var headPortraitPath: String? = null
    var className: String? = null
    /**
     * Set in initData from the "classId" extra, falling back to an empty string; every request and
     * launched screen passes it on.
     */
    lateinit var classId: String
    /**
     * Kept in a field so onDestroy can unregister the same instance from the app bar.
     */
    private var offsetListener: AppBarStateListener? = null

    /**
     * Created on the first successful detail response and reused afterwards, so the header view
     * and item decoration are attached only once.
     */
    var studentAdapter: ClassStudentListAdapter? = null
    private var photoAdapter : ClassDetailPhotosListAdapter? = null

    private var backIcon: ImageView? = null
    /**
     * Inflated separately and added as the student adapter's header, so the class info, record
     * fragment holder and photo strip scroll with the list.
     */
    private var headerView: View? = null

    //班级信息头像以下信息
    private var classNameView      : TextView? = null
    private var teacherNameView    : TextView? = null
    private var graduationView     : TextView? = null
    private var studentCountView   : TextView? = null
    private var classNoView        : RTextView? = null
    private var studentListTitleView : TextView? = null

    /**
     * Attaches at construction so presenter results can call back into this activity's
     * RegisterCallback methods.
     */
    init {
        presenter.attachView(this)
    }

    override fun initData() {
        // A missing extra becomes an empty id, which the check below treats as an invalid launch.
        classId = intent?.getStringExtra("classId") ?: ""
        if (classId.isEmpty()) {
            ToastUtils.showShort("页面打开异常!")
            finish()
        }
    }

    /**
     * Builds the header's view references and sizes the top area; the header children must be
     * looked up on headerView because they are not part of the activity layout.
     */
    override fun initView() {
        headerView = ViewUtils.layoutId2View(R.layout.layout_class_detail_head)
        classNameView       = headerView?.findViewById(R.id.tv_class_name)
        teacherNameView     = headerView?.findViewById(R.id.tv_teacher_name)
        graduationView      = headerView?.findViewById(R.id.tv_graduation_time)
        studentCountView    = headerView?.findViewById(R.id.tv_student_numbers)
        studentListTitleView= headerView?.findViewById(R.id.tv_student_list_title)
        classNoView         = headerView?.findViewById(R.id.tv_class_no)

        // Background height is two thirds of the screen width, e.g. a 1080 px wide screen gives
        // 720 px for iv_bg and 720 px plus dp_60 for fl_parent.
        val topBgWidth = ScreenUtils.getScreenWidth() * 2 / 3
        setViewHeightChecked(findViewById<FrameLayout>(R.id.fl_parent), getDimenPixelSize(this, R.dimen.dp_60) + topBgWidth)
        setViewHeightChecked(findViewById<ImageView>(R.id.iv_bg), topBgWidth)

        // Built in code and added to rl_btn so its image can be swapped when the app bar collapses
        // or expands.
        backIcon = ImageView(MyApplication.getAppContext()).apply { setImageResource(R.mipmap.ic_close_20) }
        findViewById<RelativeLayout>(R.id.rl_btn).apply {
            this.setPadding(0, 0, 0, 0)
            this.addView(backIcon)
            val size: Int = getDimenPixelSize(MyApplication.getAppContext(), R.dimen.dp_35)
            backIcon?.let { setViewSize(it, size, size) }

            // Tapping the button area shows a DeletePopup anchored to the tapped view and shifted
            // by dpToPx(-10); the popup is given a DisbandClassAction built with this activity.
            setOnClickBlock {
                val pop = DeletePopup(this@ClassDetailActivity, DisbandClassAction(this@ClassDetailActivity))
                pop.show(it, dpToPx(-10))
            }
        }
    }

    /**
     * Registers this activity as click handler; header children go through headerView, while
     * btn_add_photo is only wired in onRefresh when the empty-photo placeholder is created.
     */
    override fun initListener() {
        super.initListener()
        findViewById<ImageView>(R.id.iv_bg).setOnClickListener(this)
        findViewById<CircleImageView>(R.id.iv_head_pic).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_add_class_record).setOnClickListener(this)
        headerView?.findViewById<View>(R.id.tv_copy_class_no)?.setOnClickListener(this)
        headerView?.findViewById<View>(R.id.tv_exam_record)?.setOnClickListener(this)
        headerView?.findViewById<View>(R.id.tv_photo_album)?.setOnClickListener(this)
        headerView?.findViewById<View>(R.id.rl_student_list)?.setOnClickListener(this)
        headerView?.findViewById<View>(R.id.tv_absence_count)?.setOnClickListener(this)
        headerView?.findViewById<View>(R.id.tv_semester_summary)?.setOnClickListener(this)
        headerView?.findViewById<View>(R.id.tv_study_report)?.setOnClickListener(this)
        headerView?.findViewById<View>(R.id.tv_create_group)?.setOnClickListener(this)
        headerView?.findViewById<View>(R.id.tv_check_all)?.setOnClickListener(this)
        headerView?.findViewById<View>(R.id.tv_file_manager)?.setOnClickListener(this)


        // Collapsed state switches the title bar to its dark variant, uses the black close icon
        // and shows tv_title; every other state restores the light look and hides it.
        offsetListener = object : AppBarStateListener() {
            override fun onStateChanged(appBarLayout: AppBarLayout, state: AppBarStateListener.AppBarState, verticalOffset: Int) {
                if (state === AppBarStateListener.AppBarState.COLLAPSED) {
                    //折叠状态
                    findViewById<TitleBackView>(R.id.title_view).setTheme(false)
                    backIcon?.setImageResource(R.mipmap.ic_close_black_20)
                    findViewById<TextView?>(R.id.tv_title)?.isInvisible = false
                } else {
                    // 非折叠状态
                    findViewById<TitleBackView>(R.id.title_view).setTheme(true)
                    backIcon?.setImageResource(R.mipmap.ic_close_20)
                    findViewById<TextView?>(R.id.tv_title)?.isInvisible = true
                }
            }

            override fun onScrollProgress(offset: Int, totalRange: Int) {
            }
        }
        findViewById<AppBarLayout>(R.id.profile_app_bar_layout).addOnOffsetChangedListener(offsetListener)
    }


    /**
     * The first load uses the LAYOUT status, while event-driven reloads use REFRESH.
     */
    override fun loadData() {
        loadClassDetail(LoadStatus.LAYOUT)
    }

    /**
     * Sends the stored login token (an empty string when none is saved) and classId as a signed
     * form, runs the call on the io scheduler and delivers on the main thread.
     */
    private fun loadClassDetail(status: LoadStatus) {
        val params = RequestParams(null)
        val token: String = MMKV.mmkvWithID("userLoginInfoFile").decodeString("userToken", "") ?: ""
        params.put("token", token)
        params.put("classId", classId)

        //请求班级详情
        presenter.checkViewAttached()
        presenter.view?.showLoading("加载中...", status)
        val requestBody = params.buildSignedForm()
        val disposable = ApiServiceHolder.service.getClassDetail(requestBody)
            .compose(SchedulerUtil.ioToMain())
            .subscribe(ClassDetailConsumer(presenter, status, 0), ClassDetailConsumer(presenter, status, 1))
        presenter.addSubscription(disposable)
    }

    /**
     * A null view returns at once; each branch either opens the image viewer or starts another
     * class screen with classId as an extra.
     */
    override fun onClick(view: View?) {
        val v = view ?: return
        when(v.id){
            R.id.iv_bg -> {
                // Without a background, the tap opens the album with operateType 0; otherwise it
                // shows the full image in the viewer with the media host prefixed.
                if (bgImagePath.isNullOrEmpty()){
                    val intent = Intent(this, ClassPhotosMainActivity::class.java)
                    intent.putExtra("classId", classId)
                    intent.putExtra("operateType", 0)
                    startActivity(intent)
                }else{
                    ImageViewerLauncher.openViewer(this, "https://media.school.example" + bgImagePath, view = v)
                }
            }
            R.id.iv_head_pic -> {
                if (!headPortraitPath.isNullOrEmpty()){
                    ImageViewerLauncher.openViewer(this, "https://media.school.example" + headPortraitPath, view = v)
                }
            }
            R.id.tv_copy_class_no -> {
                // Copies whatever the class number label currently shows, which onRefresh sets
                // from "classNo".
                val classNo = classNoView?.text?.toString()
                ClipboardUtils.copyText(classNo)
                ToastUtils.showShort("班级ID已复制!")
            }
            R.id.tv_exam_record -> {
                val intent = Intent(this, ClassExamRecordListActivity::class.java)
                intent.putExtra("classId", classId)
                intent.putExtra("className", className)
                startActivity(intent)
            }
            // Only reachable from the empty-photo placeholder; it opens the same photo screen as
            // the album, but with operateType 1 instead of 0.
            R.id.btn_add_photo -> {
                val intent = Intent(this, ClassPhotosMainActivity::class.java)
                intent.putExtra("classId", classId)
                intent.putExtra("operateType", 1)
                startActivity(intent)
            }
            R.id.ll_add_class_record -> {
                val intent = Intent(this, AddClassCourseRecordActivity::class.java)
                intent.putExtra("classId", classId)
                startActivity(intent)
            }
            R.id.tv_photo_album -> {
                val intent = Intent(this, ClassPhotosMainActivity::class.java)
                intent.putExtra("classId", classId)
                intent.putExtra("operateType", 0)
                startActivity(intent)
            }
            R.id.tv_check_all, R.id.rl_student_list -> {
                val intent = Intent(this, ClassStudentListActivity::class.java)
                intent.putExtra("classId", classId)
                startActivity(intent)
            }
            R.id.tv_absence_count -> {
                val intent = Intent(this, ClassAbsenceMakeUpRecordActivity2::class.java)
                intent.putExtra("classId", classId)
                startActivity(intent)
            }
            R.id.tv_study_report -> {
                val intent = Intent(this, ClassStudyReportActivity::class.java)
                intent.putExtra("classId", classId)
                startActivity(intent)
            }
            R.id.tv_semester_summary -> {
                val intent = Intent(this, ClassSemesterSummaryActivity::class.java)
                intent.putExtra("classId", classId)
                startActivity(intent)
            }
            R.id.tv_file_manager -> {
                val intent = Intent(this, ClassFileMainActivity::class.java)
                intent.putExtra("classId", classId)
                startActivity(intent)
            }
            // The dialog input is capped at 24 characters of plain text; the positive button hands
            // the EditText and this activity to DialogClickHandler, and a negative tap goes to
            // DialogCancelAction.
            R.id.tv_create_group -> {
                val dView = View.inflate(this, R.layout.layout_dialog_input_content, null)
                val editText: EditText = dView.findViewById<EditText>(R.id.et_content_info)
                editText.hint = "请输入群聊名称（可为空）"
                editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(24))
                editText.inputType = InputType.TYPE_CLASS_TEXT

                val clickHandler = DialogClickHandler(editText, this)
                val builder = CommonDialog.Builder(this)
                builder.setTitle("")
                builder.setMessage("即将创建一个师生交流群，创建成功后将进入成员添加界面，是否现在创建群聊？")
                builder.customView = dView
                builder.negativeText = "取消"
                builder.negativeListener = DialogCancelAction
                builder.positiveText = "创建"
                builder.positiveListener = clickHandler
                builder.create().show()
            }

        }
    }

    /**
     * 设置背景图片
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleEvent(event: ClassSetBgImageEvent?) {
        // Only type 0 events apply; the path is stored after loading so a later tap on the
        // background opens the viewer instead of the album.
        if (event != null && event.type == 0) {
            val path = "https://media.school.example${event.bgPath}"
            findViewById<ImageView?>(R.id.iv_bg)?.let {
                Glide.with(this).load(path).into(it)
            }
            bgImagePath = event.bgPath
        }
    }

    /**
     * Code "0000" reads groupId, defaulting to empty, and opens GroupMembersBatchAddActivity with
     * isNewGroup set to true; "0003" triggers reLogin, and any other code shows the returned
     * message.
     */
    override fun onLoad(data: RequestParams) {
        when(data.getCode()){
            "0000" -> {
                ToastUtils.showShort("群聊创建成功，开始进入添加成员！")
                val groupId: String = data.outPojoWithDef("groupId", "")
                val intent = Intent(this, GroupMembersBatchAddActivity::class.java)
                intent.putExtra("groupId", groupId)
                intent.putExtra("isNewGroup", true)
                startActivity(intent)
            }
            "0003" -> {
                this.reLogin()
            }
            else -> ToastUtils.showShort(data.getMessage())
        }
    }

    /**
     * Handles every detail response, initial and refresh alike, so each section must tolerate
     * being filled again.
     */
    override fun onRefresh(data: RequestParams) {
        when(data.getCode()){
            "0000" -> {
                className = data.outPojoWithDef("className", "")
                // The collapsed-toolbar title is set here but stays hidden until the app bar
                // listener reports COLLAPSED.
                findViewById<TitleBackView?>(R.id.title_view)?.setTitle(className!!)
                findViewById<TextView?>(R.id.tv_title)?.isInvisible = true
                //基本信息
                classNameView?.text = className
                teacherNameView?.text = "教师：" + data.outPojoWithDef("teacherName", "")
                // A missing graduationTime defaults to 0L before being formatted as year-month.
                graduationView?.text = "毕业时间：" + DateFormatter.format(data.outPojoWithDef("graduationTime", 0L), "yyyy-MM")
                classNoView?.text = data.outPojoWithDef("classNo", "")

                //学员列表
                val students = getMapListByKey(data, "students")
                // The same list size feeds both labels, e.g. 12 students shows 12 in both the
                // student count and the student list title.
                studentCountView?.text = String.format(Locale.CHINA, "学员数：%d", students.size)
                studentListTitleView?.text = String.format(Locale.CHINA, "学员列表：%d", students.size)

                //班级头像
                headPortraitPath = data.outPojoWithDef("headPortrait", "")
                if (headPortraitPath.isNullOrEmpty().not()){
                    val path = "https://media.school.example$headPortraitPath"
                    findViewById<CircleImageView?>(R.id.iv_head_pic)?.let { v ->
                        Glide.with(this).load(path).into(v)
                    }
                }
                //班级背景
                bgImagePath = data.outPojoWithDef("bgImage", "")
                if (bgImagePath.isNullOrEmpty().not()){
                    val path = "https://media.school.example$bgImagePath"
                    findViewById<ImageView?>(R.id.iv_bg)?.let { v ->
                        Glide.with(this).load(path).into(v)
                    }
                }
                //添加最新班级记录Fragment
                val recordData = data.getObject("newClassRecord")
                // The latest record is handed to the fragment as a JSON string, or as an empty
                // string when the response has none.
                val json: String = if (recordData == null) ""
                else (try { JsonUtils.instance().toJson(recordData) } catch (e: Exception) { null })!!
                val fragment = ClassRecordFragment().apply {
                    this.arguments = Bundle().also {
                        it.putString("classId", this@ClassDetailActivity.classId)
                        it.putString("jsonData", json)
                    }
                }
                // Replaced on every refresh so the fragment rebuilds from the new JSON; fl_holder
                // is resolved inside the header by the findViewById override below.
                FragmentUtils.replace(supportFragmentManager, fragment, R.id.fl_holder)
                statusView?.showContent()

                //学员列表
                if (studentAdapter == null) {
                    studentAdapter = ClassStudentListAdapter(students)
                    studentAdapter?.let {
                        headerView?.let { topView -> it.addHeaderView(topView) }
                        it.setOnItemClickListener(ViewEventDispatcher(this))
                    }
                    findViewById<RecyclerView>(R.id.rcv).let { r ->
                        r.layoutManager = LinearLayoutManager(this)
                        r.setHasFixedSize(true)
                        val space = getDimenPixelSize(this, R.dimen.dp_2)
                        r.addItemDecoration(LinearItemDecoration(space))
                        r.adapter = studentAdapter
                    }
                } else {
                    studentAdapter?.setList(students)
                }

                //保存level
                val level = data.getObject("levels")
                if (level != null) {
                    val levelsJson: String = (try { JsonUtils.instance().toJson(level) } catch (e: Exception) { null })!!
                    MMKV.defaultMMKV().encode("key_levels_" + classId, levelsJson)
                }
                val levelIden: String = data.outPojoWithDef("levelIden", "")
                if (levelIden.isNotEmpty()){
                    MMKV.defaultMMKV().encode("class_levelIden_$classId", levelIden)
                }
                val levelName: String = data.outPojoWithDef("levelName", "")
                if (levelName.isNotEmpty()){
                    MMKV.defaultMMKV().encode("class_levelName_$classId", levelName)
                }

                //相册列表
                val newPhotos = data.getObject("newPhotos")
                // newPhotos is used only when it is a List; any other value gives an empty strip.
                val photoList: ArrayList<String> = if (newPhotos is List<*>) newPhotos as ArrayList<String> else arrayListOf()
                // The add-photo placeholder is created only on the first response and only when
                // that response has no photos.
                if (photoAdapter == null) {
                    photoAdapter = ClassDetailPhotosListAdapter(photoList)
                    photoAdapter?.let {
                        it.addChildClickViewIds(R.id.iv_photo)
                        it.setOnItemChildClickListener(MultiClickListener(this))
                    }
                    findViewById<RecyclerView>(R.id.rcv_photo_album).let {
                        it.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
                        val space = getDimenPixelSize(this, R.dimen.dp_2)
                        it.addItemDecoration(LinearItemDecoration(0, space).apply { showLastDivider = true })
                        it.adapter = photoAdapter
                    }
                    //没有照片，添加空白占位
                    if (photoList.isEmpty()) {
                        val addPhoto = ViewUtils.layoutId2View(R.layout.layout_class_detail_photo_empty_view)
                        addPhoto?.findViewById<View>(R.id.btn_add_photo)?.setOnClickListener(this@ClassDetailActivity)
                        photoAdapter?.let { adapter ->
                            adapter.addHeaderView(addPhoto, orientation = LinearLayout.HORIZONTAL)
                        }
                    }
                } else {
                    photoAdapter?.setList(photoList)
                    //照片个数>=3个时移除头部的添加占位
                    if (photoList.size >= 3) {
                        photoAdapter?.let {
                            if (it.hasHeaderLayout()) {
                                it.headerLayout?.removeAllViews()
                                it.notifyItemRemoved(0)
                            }
                        }
                    }
                }
            }
            "0003" -> {
                // Code "0003" sends the user to log in again and leaves the status view in its
                // error state.
                this.reLogin()
                statusView?.showError()
            }
            else -> {
                ToastUtils.showShort(data.getMessage())
                statusView?.showError()
            }

        }
    }

    /**
     * 添加班级记录
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleEvent(event: AddClassRecordEvent?){
        // Only type 0 events trigger a reload, and they use the REFRESH status rather than the
        // full-layout loading state.
        if (event != null && event.type == 0) {
            loadClassDetail(LoadStatus.REFRESH)
        }
    }

    /**
     * 学员信息变更
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleEvent(event: StudentInfoModifyEvent?){
        // Only type 1 events trigger a reload, and they use the same REFRESH path as new class
        // records.
        if (event != null && event.type == 1) {
            loadClassDetail(LoadStatus.REFRESH)
        }
    }

    /**
     * 解散班级
     */
    override fun onClose(data: RequestParams) {
        // On success, shows a toast, posts DissolveClassEvent so subscribers can react, then
        // leaves the screen; "0003" triggers reLogin, and other codes show the message.
        when (data.getCode()) {
            "0000" -> {
                ToastUtils.showShort("班级解散成功！")
                //通知班级已解散
                DissolveClassEvent().sendEvent()
                onBackPressed()
            }
            "0003" -> {
                this.reLogin()
            }
            else -> ToastUtils.showShort(data.getMessage())
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.d_activity_class_detail
    }

    // 记录Fragment的容器在头部布局中
    override fun <T : View?> findViewById(@IdRes id: Int): T {
        if (id == R.id.fl_holder) {
            headerView?.let {
                return it.findViewById(id)
            }
        }
        return super.findViewById(id)
    }

    /**
     * Unregisters the offset listener stored in initListener and detaches the presenter after the
     * base class teardown.
     */
    override fun onDestroy() {
        super.onDestroy()
        findViewById<AppBarLayout?>(R.id.profile_app_bar_layout)?.let {
            it.removeOnOffsetChangedListener(offsetListener)
        }
        presenter.detachView()
    }

}
