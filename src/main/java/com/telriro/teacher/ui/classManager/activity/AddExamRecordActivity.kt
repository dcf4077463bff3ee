/*
 * A form for one exam record: the exam type comes from a spinner, the date, duration and total
 * score come from picker popups, and a document and an optional audio file come from the system
 * file picker. Picker results go through public setters that store the value, set its "selected"
 * flag and re-check the next-step button. File picks first need storage permission. If it is
 * missing, the grant callback opens the same picker, and onActivityResult stores the chosen path.
 * The next-step click packs every field, plus the stored token, into JSON and opens
 * ExamRecordAddScoreActivity.
 */
package com.telriro.teacher.ui.classManager.activity

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.res.Resources
import android.os.Build
import android.view.View
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseWhiteStatusActivity
import com.telriro.teacher.base.event.AddExamRecordEvent
import com.telriro.teacher.view.customView.RTextView
import com.tencent.mmkv.MMKV
import com.vmadalin.easypermissions.EasyPermissions
import app.classmanager.callback.ExamDateCallback
import app.classmanager.callback.ExamDurationDialogClick
import app.classmanager.callback.ExamTimeCallback
import app.classmanager.callback.ExamTypeSpinnerListener
import app.classmanager.callback.PaperScoreCallback
import app.classmanager.callback.PaperScoreDialogClick
import app.filter.WheelPickerPopup
import app.filter.showPopup
import app.popup.DatePickerPopup
import app.callback.ActivityRoute
import app.util2.setVisible
import media.UriUtils
import com.blankj.utilcode.constant.PermissionConstants as PermissionHelper
import app.time.DateFormatter
import app.params.RequestParams
import java.util.Date
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@ActivityRoute
class AddExamRecordActivity : BaseWhiteStatusActivity(), View.OnClickListener {
    /**
     * Read in initData from the launching intent, with empty string when absent; initView and the
     * next-step click read these, so initData must run before them or lateinit access throws.
     */
    private lateinit var classId: String
    private lateinit var className: String
    /**
     * These three flags start false and only become true through the setters below; together with
     * a non-empty document path they decide whether the next-step button is enabled.
     */
    @JvmField var scoreSelected = false
    @JvmField var dateSelected = false
    @JvmField var timeSelected = false

    // 已查找过的视图缓存
    private val viewCache: MutableMap<Int, View> = LinkedHashMap()
    /**
     * Defaults used if the user never opens the matching picker; the button stays disabled until
     * the flags are set, so these defaults are never submitted.
     */
    @JvmField var examDate: Date = Date()
    @JvmField var examTime: String = "1"
    @JvmField var paperScore: String = "30"
    @JvmField var examType = 2
    /**
     * Empty means no document chosen yet, which keeps the next-step button disabled; the audio
     * path is optional and has no such check.
     */
    private var documentFilePath: String = ""
    private var audioFilePath: String = ""

    companion object {
        const val DEFAULT_INDEX = 0
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_add_exam_record
    }

    /**
     * Runs after a storage permission request succeeds and opens the picker the user originally
     * tapped: 101 is the document picker and 102 is the audio picker, the same codes onClick
     * passes to requestPermissions.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        super.onPermissionsGranted(requestCode, perms)
        if (requestCode == 101) {
            try {
                val intent =
                    Intent(Intent.ACTION_GET_CONTENT)
                intent.addCategory(Intent.CATEGORY_OPENABLE)

                // 多种类型文件选择
                val mimetypes = arrayOf(
                    "application/msword",
                    "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                    "application/pdf"
                )
                intent.type = "*/*"
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes)

                // Result code 1000 routes the picked file to the document branch of
                // onActivityResult.
                startActivityForResult(intent, 1000)
            } catch (e: ActivityNotFoundException) {
                LogUtils.d("找不到文件类型")
            }
        } else if (requestCode == 102) {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.type = "audio/*" // 设置类型为音频
            // Build.VERSION_CODES.KITKAT
            if (Build.VERSION.SDK_INT == 19) {
                // On API 19 only, the action becomes OPEN_DOCUMENT; every other level keeps
                // GET_CONTENT. Code 2000 marks the result as audio.
                intent.action = Intent.ACTION_OPEN_DOCUMENT
            } else {
                intent.action = Intent.ACTION_GET_CONTENT
            }
            startActivityForResult(intent, 2000)
        }
    }

    /**
     * Any non-null AddExamRecordEvent posted on the bus closes this form, handled on the main
     * thread; a null event is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleEvent(event: AddExamRecordEvent?) {
        event?.let {
            finish()
        }
    }

    override fun initData() {
        classId = intent?.getStringExtra("classId").orEmpty()
        className = intent?.getStringExtra("className").orEmpty()
    }

    // 初始化view
    override fun initView() {
        // 显示班级名称
        findViewById<com.telriro.teacher.view.customView.RTextView>(R.id.rtv_class_name).text =
            className

    }

    // 初始化监听事件
    override fun initListener() {
        super.initListener()
        findViewById<LinearLayout>(R.id.ll_exam_date).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_exam_time).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_paper_score).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_paper_file).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_audio_file).setOnClickListener(this)
        findViewById<RTextView>(R.id.rtv_next_step).setOnClickListener(this)
        // Starts disabled; only updateNextButton turns it on once score, date, time and document
        // are all set.
        findViewById<RTextView>(R.id.rtv_next_step).isEnabled = false
    }

    override fun loadData() {
        // 初始化Spinner
        val stringArray = try {
            // The string array supplies the spinner's entries.
            Utils.getApp().resources.getStringArray(R.array.spinner_exam_type)
        } catch (e: Resources.NotFoundException) {
            e.printStackTrace()
            arrayOf(R.array.spinner_exam_type.toString())
        }

        val spinnerAdapter = ArrayAdapter(
            this,
            R.layout.spinner_input_layout,
            R.id.spinner_input_content_tv,
            stringArray
        )
        spinnerAdapter.setDropDownViewResource(R.layout.spinner_input_drop)

        findViewById<AppCompatSpinner>(R.id.spinner_class_type).adapter = spinnerAdapter
        findViewById<AppCompatSpinner>(R.id.spinner_class_type).setSelection(DEFAULT_INDEX, true)
        // ExamTypeSpinnerListener is given this activity, and setExamType exposes the exam-type
        // field to it.
        findViewById<AppCompatSpinner>(R.id.spinner_class_type).onItemSelectedListener =
            ExamTypeSpinnerListener(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed pick returns silently and keeps any earlier choice; only an OK
        // result with no URI shows the failure toast.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (data == null || data.data == null) {
            ToastUtils.showShort("文件选择失败!")
            return
        }
        LogUtils.d("URI:" + data.data)

        val uri = data.data
        // The non-null assertion cannot fail here because the check above already returned on a
        // null URI.
        val file = UriUtils.getFile(uri!!)

        when (requestCode) {
            1000 -> {
                documentFilePath = file.absolutePath
                findCachedView<TextView>(R.id.tv_paper_file)?.text = file.name
                findCachedView<TextView>(R.id.tv_paper_tips)?.setVisible(false)
                // Only the document branch re-checks the button, because the audio file is not
                // part of the enable condition.
                updateNextButton()
            }
            2000 -> {
                audioFilePath = file.absolutePath
                findCachedView<TextView>(R.id.tv_audio_file)?.text = file.name
                findCachedView<TextView>(R.id.tv_audio_tips)?.setVisible(false)
            }
        }
    }

    /**
     * Example: with score, date and time chosen but documentFilePath still empty, the button stays
     * disabled; picking a document then enables it.
     */
    fun updateNextButton() {
        findCachedView<RTextView>(R.id.rtv_next_step)?.isEnabled = scoreSelected &&
            dateSelected &&
            timeSelected &&
            documentFilePath.isNotEmpty()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ll_exam_date -> {
                DatePickerPopup(
                    this,
                    examDate,
                    ExamDateCallback(this),
                    "选择考试日期"
                ).showPopup(findCachedView<RTextView>(R.id.rtv_next_step))
            }
            R.id.ll_exam_time -> {
                val wheelPickerPopup = WheelPickerPopup(this, "选择测试时间", true)

                val timeItems = mutableListOf<String>()
                // Builds 31 duration entries, "0", "5" … "150"; at index 12 the entry is "60".
                for (i in 0..150 step 5) {
                    timeItems.add(i.toString())
                }

                wheelPickerPopup.setItems(timeItems, 12, "分钟")
                wheelPickerPopup.selectionListener = ExamTimeCallback(this)
                wheelPickerPopup.setActionAndMessage(ExamDurationDialogClick(this), null)

                wheelPickerPopup.showPopup(findCachedView<RTextView>(R.id.rtv_next_step))
            }
            R.id.ll_paper_score -> {
                val wheelPickerPopup = WheelPickerPopup(this, "选择试卷总分值", true)

                val scoreItems = mutableListOf<String>()
                // Builds 35 score entries, "30", "35" … "200"; at index 12 the entry is "90".
                for (i in 30..200 step 5) {
                    scoreItems.add(i.toString())
                }

                wheelPickerPopup.setItems(scoreItems, 12, "分")
                wheelPickerPopup.selectionListener = PaperScoreCallback(this)
                wheelPickerPopup.setActionAndMessage(PaperScoreDialogClick(this), null)

                wheelPickerPopup.showPopup(findCachedView<RTextView>(R.id.rtv_next_step))
            }
            R.id.ll_paper_file -> {
                // Both file rows check the same storage permission set; when it is missing they
                // request it with their own code and onPermissionsGranted continues the flow.
                val permissions = PermissionHelper.getPermissions("STORAGE")
                if (EasyPermissions.hasPermissions(this, *permissions)) {
                    try {
                        val intent =
                            Intent(Intent.ACTION_GET_CONTENT)
                        intent.addCategory(Intent.CATEGORY_OPENABLE)

                        // 多种类型文件选择
                        val mimetypes = arrayOf(
                            "application/msword",
                            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                            "application/pdf"
                        )
                        intent.type = "*/*"
                        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes)

                        startActivityForResult(intent, 1000)
                    } catch (e: ActivityNotFoundException) {
                        LogUtils.d("找不到文件类型")
                    }
                } else {
                    EasyPermissions.requestPermissions(
                        this,
                        "需要储存空间权限，选择本地文件!",
                        101,
                        *permissions
                    )
                }

            }
            R.id.ll_audio_file -> {
                val permissions = PermissionHelper.getPermissions("STORAGE")
                if (EasyPermissions.hasPermissions(this, *permissions)) {
                    val intent = Intent(Intent.ACTION_GET_CONTENT)
                    intent.type = "audio/*" // 设置类型为音频
                    // Build.VERSION_CODES.KITKAT
                    if (Build.VERSION.SDK_INT == 19) {
                        intent.action = Intent.ACTION_OPEN_DOCUMENT
                    } else {
                        intent.action = Intent.ACTION_GET_CONTENT
                    }
                    startActivityForResult(intent, 2000)
                } else {
                    EasyPermissions.requestPermissions(
                        this,
                        "需要储存空间权限，选择本地文件!",
                        102,
                        *permissions
                    )
                }

            }

            // The button is clickable only after updateNextButton enabled it, so every collected
            // field except audioFilePath is set by this point.
            R.id.rtv_next_step -> {
                val requestParams = RequestParams(null)
                requestParams.put("classId", classId)
                requestParams.put("paperScore", paperScore)
                // The date is sent as year-month-day text (yyyy-MM-dd) rather than as the Date
                // object.
                requestParams.put("examDate", DateFormatter.format(examDate, "yyyy-MM-dd"))
                requestParams.put("documentFilePath", documentFilePath)
                requestParams.put("audioFilePath", audioFilePath)
                requestParams.put("examTime", examTime)
                requestParams.put("examType", examType)

                // When no token is stored, decodeString falls back to "", and the elvis also turns
                // a null result into "", so the JSON always carries a string token.
                val token: String = MMKV.mmkvWithID("userLoginInfoFile")
                    .decodeString("userToken", "") ?: ""
                requestParams.put("token", token)

                val requestJson = requestParams.toJson()

                val targetActivity = ExamRecordAddScoreActivity::class.java
                val intent = Intent(this, targetActivity)
                intent.putExtra("classId", classId)
                // The next screen receives the whole record as one JSON string, plus classId as a
                // separate extra.
                intent.putExtra("dataJson", requestJson)
                startActivity(intent)
            }
        }
    }

    fun setScoreSelected(selected: Boolean) {
        scoreSelected = selected
        updateNextButton()
    }

    fun setDateSelected(selected: Boolean) {
        dateSelected = selected
        updateNextButton()
    }

    fun setTimeSelected(selected: Boolean) {
        timeSelected = selected
        updateNextButton()
    }

    /**
     * Each value setter stores its value and then marks the matching flag, so the button check
     * always sees the new value.
     */
    fun setExamDate(date: Date) {
        examDate = date
        setDateSelected(true)
    }

    fun setExamTime(time: String) {
        examTime = time
        setTimeSelected(true)
    }

    fun setPaperScore(score: String) {
        paperScore = score
        setScoreSelected(true)
    }

    /**
     * Exam type is not part of the enable condition, so this re-check cannot change the button
     * state by itself.
     */
    fun setExamType(type: Int) {
        examType = type
        updateNextButton()
    }

    fun getExamType(): Int {
        return examType
    }

    /**
     * The cast is unchecked: a caller asking for the wrong view type gets a ClassCastException
     * where the result is used, not here.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findCachedView(id: Int): T? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById<View>(id)
            // Only found views are cached, so an id missing from the layout is looked up again on
            // every call and always returns null.
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view as T?
    }

    /** [findCachedView] as the pickers' callbacks call it. */
    fun findCachedViewById(id: Int): View? = findCachedView(id)
}
