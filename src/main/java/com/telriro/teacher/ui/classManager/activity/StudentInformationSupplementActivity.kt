/*
 * Loads a student's record from the intent's "jsonData" extra, lets the teacher edit the fields,
 * sex, remark and attachments, and saves the result. initData parses the record, initView fills
 * the form and adds a save button, and loadData lists the record's existing files. Picking a file
 * goes through the storage permission, a picker started with request code 1000, and
 * onActivityResult, which appends a local entry through showEnclosures. Saving confirms, checks
 * the name, then either hands local files to FileUploadHelper with a callback bound to this
 * activity or calls submitStudentInfo directly. The server reply arrives in onQueue.
 */
package com.telriro.teacher.ui.classManager.activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Build
import android.text.Selection
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewStub
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.classmanager.callback.FileUploadCallback2
import app.classmanager.callback.RemarkInputListener
import app.classmanager.callback.ViewEventListener
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.LogUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseWhiteStatusActivity
import com.telriro.teacher.base.MyApplication
import com.telriro.teacher.base.bean.LoadStatus
import com.telriro.teacher.base.bean.UploadFileInfo
import com.telriro.teacher.base.event.StudentInfoModifyEvent
import com.telriro.teacher.ui.classManager.adapter.StudentLocalEnclosureAdapter
import com.telriro.teacher.view.LinearItemDecoration
import com.telriro.teacher.view.customView.RTextView
import com.tencent.mmkv.MMKV
import com.vmadalin.easypermissions.EasyPermissions
import app.consumer.LoadResultConsumer
import app.consumer.ShareResultConsumer
import app.base.listener.DetailCallback
import app.dialog2.InputDialog
import json.RequestParams
import media.UriUtils
import app.loader.ClassPresenter
import app.rx.ApiServiceHolder
import app.helpers.SchedulerUtil
import com.blankj.utilcode.constant.PermissionConstants as PermissionHelper
import app.dialog6.showDoubleToast
import upload.FileUploadHelper
import app.util2.buildSignedForm
import app.util2.getDimenPixelSize
import app.util2.getMapListByKey
import app.util2.getValueOrDefault
import app.util2.reLogin
import app.util2.setViewSize
import app.util2.setVisible

class StudentInformationSupplementActivity : BaseWhiteStatusActivity(), DetailCallback,
    View.OnClickListener {

    /**
     * Built lazily, but the init block below reads it during construction, so it exists and is
     * attached before any lifecycle callback runs.
     */
    private val presenter by lazy { ClassPresenter() }

    /**
     * Assigned in initData before the jsonData check, so it is set even when the screen closes at
     * once; an absent extra gives "".
     */
    private lateinit var classId: String

    /**
     * Null until initData parses the extra; initView and submitStudentInfo return early while it
     * is null.
     */
    private var studentInfo: RequestParams? = null
    /**
     * Created by the first showEnclosures call and reused afterwards; it holds both the record's
     * server files and entries picked locally, which carry isLocal = true.
     */
    var enclosureAdapter: StudentLocalEnclosureAdapter? = null
    /**
     * The inflated ViewStub content; it is inflated only once, because a ViewStub cannot be
     * inflated twice.
     */
    private var enclosureView: View? = null

    companion object {
        const val DEFAULT_INDEX = 0
    }

    init {
        // Paired with detachView in onDestroy.
        presenter.attachView(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_student_information_supplement
    }

    override fun initData() {
        val jsonData = intent?.getStringExtra("jsonData")
        classId = intent?.getStringExtra("classId") ?: ""
        // When the record is missing, studentInfo stays null, so initView and loadData do nothing
        // while finish takes effect.
        if (jsonData.isNullOrEmpty()) {
            ToastUtils.showShort("进入异常!")
            finish()
            return
        }
        studentInfo = RequestParams(jsonData)
    }

    override fun initView() {
        // Stops here when initData found no record.
        val currentData = studentInfo ?: return
        // 自定义保存按钮
        RTextView(this, null).apply {
            text = "保存"
            setTextColor(MyApplication.getAppContext().resources.getColor(com.tencent.qcloud.tuicore.R.color.white))

            paint.isFakeBoldText = true //字体加粗
            paint.isAntiAlias = true // 抗锯齿

            gravity = Gravity.CENTER

            // 读取圆角尺寸失败时使用默认值
            var radius = 15f
            try {
                radius = this@StudentInformationSupplementActivity.resources.getDimension(R.dimen.dim_15)
            } catch (e: Exception) {
            }
            cornerRadius = radius

            // The size is given in dip rather than sp, so the system font scale does not enlarge
            // the label.
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
            setBackgroundColorNormal(MyApplication.getAppContext().resources.getColor(R.color.saifu_navigation_bar_color))
        }.run {
            // 将自定义的保存按钮添加进RelativeLayout中
            this@StudentInformationSupplementActivity.findViewById<RelativeLayout>(R.id.rl_btn).addView(this)
            // 设置按钮的宽高
            setViewSize(
                this,
                getDimenPixelSize(this@StudentInformationSupplementActivity,
                    R.dimen.dim_100
                ),
                getDimenPixelSize(this@StudentInformationSupplementActivity,
                    R.dimen.dim_18
                )
            )

            // The listener is set on the rl_btn container, not on the button, which is why onClick
            // matches R.id.rl_btn.
            this@StudentInformationSupplementActivity.findViewById<RelativeLayout>(R.id.rl_btn)
                .setOnClickListener(this@StudentInformationSupplementActivity)
        }

        val studentNo = currentData.get("studentNo", "")
        findViewById<EditText>(R.id.edt_student_id)?.setText(studentNo)

        val studentName = currentData.get("studentName", "")
        findViewById<EditText>(R.id.edt_student_name)?.setText(studentName)

        // Only 1 selects the boy option; 0, a missing key or any other value selects girl.
        // submitStudentInfo maps back the same way: girl not selected gives 1, otherwise 0.
        val studentSex = currentData.get("studentSex", 0)
        if (studentSex == 1) {
            findViewById<LinearLayout>(R.id.ll_sex_boy)?.isSelected = true
            findViewById<LinearLayout>(R.id.ll_sex_girl)?.isSelected = false
        } else {
            findViewById<LinearLayout>(R.id.ll_sex_boy)?.isSelected = false
            findViewById<LinearLayout>(R.id.ll_sex_girl)?.isSelected = true
        }

        findViewById<EditText>(R.id.edt_student_name)?.requestFocus()
        // Places the cursor after the last character, so a name of "Li" puts it at position 2.
        findViewById<EditText>(R.id.edt_student_name).text.also {
            Selection.setSelection(it, it.toString().length)
        }

        val phone = currentData.get("phone", "")
        findViewById<EditText>(R.id.edt_contact_number).setText(phone)

        val secondPhone = currentData.get("secondPhone", "")
        findViewById<EditText>(R.id.edt_spare_contact_number).setText(secondPhone)

        val cardNo = currentData.get("cardNo", "")
        findViewById<EditText>(R.id.edt_id_card_number).setText(cardNo)

        // The loaded remark is only displayed here; the remark sent on save is read from
        // rtv_edt_remark.
        currentData.get("remark", "").run {
            if (this.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tv_remark).setVisible(false)
            } else {
                findViewById<TextView>(R.id.tv_remark).setVisible(true)
                findViewById<TextView>(R.id.tv_remark).text = this
            }
        }
    }

    override fun initListener() {
        super.initListener()
        findViewById<LinearLayout>(R.id.ll_sex_boy)?.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_sex_girl)?.setOnClickListener(this)
        findViewById<RTextView>(R.id.rtv_edt_remark).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_add_enclosure).setOnClickListener(this)
    }

    override fun onUpdateState(data: RequestParams) {

    }

    override fun onTrigger(data: RequestParams) {
    }

    override fun onQueue(data: RequestParams) {
        // "0000" confirms the save, posts StudentInfoModifyEvent so other screens can refresh, and
        // closes the screen; "0003" sends the user to log in again; any other code shows the
        // server's message.
        when (data.code) {
            "0000" -> {
                ToastUtils.showShort("资料信息保存成功!")

                // 发送编辑学员资料成功事件
                StudentInfoModifyEvent().sendEvent()

                finish()
            }
            "0003" -> {
                reLogin()
            }
            else -> {
                ToastUtils.showShort(data.message)
            }
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        super.onPermissionsGranted(requestCode, perms)
        when (requestCode) {
            // 101 is the request code used in onClick when storage permission is missing, so
            // granting it opens the same picker that onClick opens directly.
            101 -> {
                try {
                    val intent = Intent(Intent.ACTION_GET_CONTENT)
                    intent.type = "*/*"

                    // Only KitKat itself switches to ACTION_OPEN_DOCUMENT; every other version
                    // keeps ACTION_GET_CONTENT.
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                        intent.action = Intent.ACTION_OPEN_DOCUMENT
                    } else {
                        intent.action = Intent.ACTION_GET_CONTENT
                    }
                    startActivityForResult(intent, 1000)
                } catch (e: ActivityNotFoundException) {
                    ToastUtils.showShort("文件选择失败!")
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker returns without a message.
        if (resultCode != RESULT_OK) {
            return
        }
        if (data == null || data.data == null) {
            ToastUtils.showShort("文件选择失败!")
            return
        }
        LogUtils.d("URI:${data.data}")
        val uri = data.data

        // The non-null assertion is covered by the check above; a null File from UriUtils means
        // the content could not be resolved to a file.
        val tempFile = UriUtils.getFile(uri!!)

        if (null == tempFile) {
            ToastUtils.showShort("文件选择失败!")
            return
        }

        when (requestCode) {
            1000 -> {
                // isLocal = true marks the entry for upload at save time. Picking "report.pdf"
                // gives fileName "report", fullName "report.pdf" and fileSuffix "pdf".
                val fileMap = HashMap<String, Any?>()

                fileMap["filePath"] = tempFile.absolutePath
                fileMap["fileName"] = (tempFile.nameWithoutExtension)
                fileMap["fullName"] = tempFile.name
                fileMap["isLocal"] = true
                fileMap["fileSuffix"] = tempFile.extension
                fileMap["createTime"] = System.currentTimeMillis()

                // Wrapped in a one-element list because showEnclosures takes a list and appends it
                // to what is already shown.
                mutableListOf<Map<String, Any?>>().apply {
                    add(fileMap)
                }.run {
                    showEnclosures(this)
                }
            }
        }
    }

    fun submitStudentInfo(fileList: List<UploadFileInfo>?) {
        // Builds a new request rather than editing the loaded record, copying only logId and
        // studentId from it.
        val currentData = this.studentInfo ?: return

        RequestParams(null).apply {
            // Reads the saved login token from MMKV and sends "" when none is stored.
            val token: String =
                MMKV.mmkvWithID("userLoginInfoFile").decodeString("userToken", "") ?: ""
            put("token", token)

            put("classId", classId)
            put("logId", currentData.get("logId", ""))
            put("studentId", currentData.get("studentId", ""))

            put("cardNo", findViewById<EditText>(R.id.edt_id_card_number).text.toString().trim())
            // The remark is sent only when rtv_edt_remark is selected; otherwise an empty string
            // is sent.
            put(
                "remark",
                if (findViewById<RTextView>(R.id.rtv_edt_remark).isSelected)
                    findViewById<RTextView>(R.id.rtv_edt_remark).text.toString().trim()
                else ""
            )
            put("phone", findViewById<EditText>(R.id.edt_contact_number).text.toString().trim())
            put("secondPhone", findViewById<EditText>(R.id.edt_spare_contact_number).text.toString().trim())
            put("studentName", findViewById<EditText>(R.id.edt_student_name).text.toString().trim())
            put("studentNo", findViewById<EditText>(R.id.edt_student_id).text.toString().trim())
            put("studentSex", if (!findViewById<LinearLayout>(R.id.ll_sex_girl).isSelected) 1 else 0)

            // A null or empty list adds no file entry. Each UploadFileInfo becomes a map of
            // fileName and path, where path is its accessUrl, and missing values become "".
            fileList?.let {
                if (it.isNotEmpty()) {
                    mutableListOf<Map<String, String>>().also { f ->
                        it.forEach { fileInfo ->
                            HashMap<String, String>().also { map1 ->
                                with(map1) {
                                    put("fileName", fileInfo?.fileName ?: "")
                                    put("path", fileInfo?.accessUrl ?: "")
                                }
                                f.add(map1)
                            }
                        }
                    }.run {
                        putList(this)
                    }
                }
            }
        }.run {
            // 提交学员资料
            with(presenter) {
                // Shows a loading state, sends the signed form on an IO thread, and handles the
                // result on the main thread through the presenter's consumers. The subscription is
                // registered with the presenter.
                checkViewAttached()
                view?.showLoading("请求中...")
                ApiServiceHolder.service
                    .proc_BJGL_XYZL_EDIT(
                        this@run.buildSignedForm())
                    .compose(SchedulerUtil.ioToMain())
                    .subscribe(
                        LoadResultConsumer(this), ShareResultConsumer(this)
                    )
                    .run { addSubscription(this) }
            }
        }
    }

    override fun loadData() {
        // The record's own "files" list; nothing is shown when it is absent or empty.
        val data: List<Map<String, Any?>>? = studentInfo?.getMapListByKey("files")
        if (data.isNullOrEmpty()) {
            return
        }
        showEnclosures(data)
    }

    /**
     * 显示附件信息
     */
    fun showEnclosures(data: List<Map<String, Any?>>) {
        val adapter = this.enclosureAdapter
        // The first call builds the list; later calls only append to it.
        if (adapter == null) {
            val recyclerView = if (enclosureView == null) {
                enclosureView = findViewById<ViewStub>(R.id.vs_enclosure).inflate()
                enclosureView!!.findViewById<RecyclerView>(R.id.ry_enclosure)
            } else {
                enclosureView!!.findViewById<RecyclerView>(R.id.ry_enclosure)
            }
            recyclerView.isNestedScrollingEnabled = false
            // Copies the input so the adapter owns a separate mutable list that later calls can
            // append to.
            enclosureAdapter = StudentLocalEnclosureAdapter(ArrayList(data).toMutableList()).apply {
                // Taps on tvModify and ivEnclosureInList in a row go to ViewEventListener.
                addChildClickViewIds(R.id.tvModify, R.id.ivEnclosureInList)
                this.setOnItemChildClickListener(ViewEventListener(this@StudentInformationSupplementActivity))
            }
            with(recyclerView) {
                setHasFixedSize(true)
                layoutManager = LinearLayoutManager(this@StudentInformationSupplementActivity)
                addItemDecoration(
                    // 自定义item分割线
                    LinearItemDecoration(getDimenPixelSize(this@StudentInformationSupplementActivity,
                        R.dimen.dim_1
                    )
                    ).apply {
                        showFirstDivider = true
                    }
                )
                this.adapter = enclosureAdapter
            }
        } else {
            // Appends the new entries and redraws every row instead of inserting only the new
            // ones.
            adapter.data?.addAll(data)
            enclosureAdapter?.notifyDataSetChanged()
        }
        updateEnclosureVisibility()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    fun updateEnclosureVisibility() {
        // Hides the container only when the adapter's list is empty; a null list keeps it visible,
        // and nothing happens before the stub is inflated.
        this.enclosureView?.setVisible(this.enclosureAdapter?.data?.isEmpty() != true)
    }

    override fun onClick(target: View?) {
        when (target?.id) {
            R.id.rl_btn -> {
                // Asks for confirmation first; the trailing block holds the save steps.
                supportFragmentManager.showDoubleToast(
                    "submitData",
                    "确认是否保存当前编辑的信息？",
                    "继续编辑",
                    "保存"
                ) {
                    // An empty name stops the save before any upload starts.
                    if (findViewById<EditText>(R.id.edt_student_name).text.toString().isEmpty()) {
                        ToastUtils.showShort("学员名字不能为空！")
                        return@showDoubleToast
                    }

                    // With no adapter, an empty list or no local entries, the form is sent without
                    // files. Otherwise the isLocal entries are uploaded first.
                    with(enclosureAdapter) {
                        if (this != null) {
                            val fileDataList = this.data
                            if (!this.data.isNullOrEmpty() && this.hasLocalEnclosure()) {
                                val fileList = mutableListOf<UploadFileInfo>().apply {
                                    fileDataList?.forEach { map ->
                                        (if (map.getValueOrDefault("isLocal", false)) {
                                            UploadFileInfo(
                                                map.getValueOrDefault("fileName", ""),
                                                map.getValueOrDefault("filePath", "")
                                            )
                                        } else null)?.let { add(it) }
                                    }
                                }
                                // Submits directly if no local entry was collected, even though
                                // hasLocalEnclosure reported one.
                                if (fileList.isNullOrEmpty()) {
                                    submitStudentInfo(null)
                                } else {
                                    // The loading state is shown before the upload starts;
                                    // FileUploadCallback2 receives the upload outcome for this
                                    // activity.
                                    showLoadStatus(
                                        true,
                                        "正在上传附件...",
                                        LoadStatus.OPERATE
                                    )
                                    FileUploadHelper.uploadFiles(
                                        fileList,
                                        FileUploadCallback2(this@StudentInformationSupplementActivity)
                                    )
                                }
                            } else {
                                submitStudentInfo(null)
                            }
                        } else {
                            submitStudentInfo(null)
                        }
                    }

                }
            }
            // 选择男生
            R.id.ll_sex_boy -> {
                findViewById<LinearLayout>(R.id.ll_sex_boy)?.isSelected = true
                findViewById<LinearLayout>(R.id.ll_sex_girl)?.isSelected = false
            }
            // 选择女生
            R.id.ll_sex_girl -> {
                findViewById<LinearLayout>(R.id.ll_sex_boy)?.isSelected = false
                findViewById<LinearLayout>(R.id.ll_sex_girl)?.isSelected = true
            }
            // 备注
            R.id.rtv_edt_remark -> {
                // The dialog is prefilled only when a remark is already selected; otherwise it
                // opens empty.
                val remark = if (target?.isSelected == true) {
                    findViewById<RTextView>(R.id.rtv_edt_remark).text.toString()
                } else ""

                InputDialog.Builder(this@StudentInformationSupplementActivity).apply {
                    setButtons("添加", "备注信息")
                    // Limits the remark to 1000 characters.
                    setMaxLength(1000)
                    setHint("输入备注信息")
                    setText(remark)
                    inputListener = RemarkInputListener(this@StudentInformationSupplementActivity)
                    positiveEnabled = true
                    positiveText = "确定"
                    create()?.show(this)
                }
            }
            // 添加附件
            R.id.ll_add_enclosure -> {
                // With storage permission, the picker opens directly with request code 1000;
                // without it, the request uses code 101, and onPermissionsGranted opens the picker
                // once access is granted.
                val params = PermissionHelper.getPermissions("STORAGE")
                if (EasyPermissions.hasPermissions(this, *params)) {
                    try {
                        val intent = Intent(Intent.ACTION_GET_CONTENT)
                        intent.type = "*/*"
                        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                            intent.action = Intent.ACTION_OPEN_DOCUMENT
                        } else {
                            intent.action = Intent.ACTION_GET_CONTENT
                        }
                        startActivityForResult(intent, 1000)
                    } catch (e: ActivityNotFoundException) {
                        ToastUtils.showShort("文件选择失败!")
                    }
                } else {
                    EasyPermissions.requestPermissions(
                        this,
                        "需要储存空间权限，选择本地文件!",
                        101,
                        *params
                    )
                }

            }
        }
    }

}
