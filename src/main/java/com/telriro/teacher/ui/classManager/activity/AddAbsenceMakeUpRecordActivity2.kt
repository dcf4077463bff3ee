/*
 * An Android screen where a teacher enters one or more absence make-up records for a single
 * student in a class and submits them together. It reads the class and student from intent extras
 * and restores a semester list cached on disk for that class. Rows live in the adapter as
 * string-keyed maps; child-view clicks go to ViewEventListener, and the semester wheel picker
 * writes its choice back into the row at selectedPosition. Submitting asks for confirmation, turns
 * every row into a request map, attaches the login token, classId and studentId, and hands the
 * request to the presenter, which is attached at construction and detached in onDestroy.
 */
package com.telriro.teacher.ui.classManager.activity

import android.content.Context
import android.graphics.Color
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import app.base.listener.LoginCallback
import app.callback.OnStringIntListener
import app.classmanager.callback.ViewEventListener
import com.blankj.utilcode.util.CacheDiskStaticUtils
import app.common.DateFormatter
import com.blankj.utilcode.util.ViewUtils
import app.dialog2.InputDialog
import app.dialog3.IntentFactory
import app.util2.showConfirmDialog
import app.dialog6.showDoubleToast
import app.filter.WheelPickerPopup
import app.helpers.MmkvStringReader
import app.http.JsonUtils
import app.http.RequestParams
import request.setData
import app.loader.RequestPresenter
import app.util2.getMapList
import app.util2.getValueOrDefault
import app.util2.getWheelItemText
import app.util2.reLogin
import app.util2.getDimenPixelSize
import app.util2.putValue
import com.blankj.utilcode.util.ToastUtils
import com.lzy.imagepicker.view.decoration.RecyclerViewLinearItemDecoration
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseWhiteStatusActivity
import com.telriro.teacher.base.event.AdditionalEvent
import com.telriro.teacher.ui.classManager.adapter.AddAbsenceMakeUpRecordAdapter2
import kotlinx.android.synthetic.main.add_absence_make_up_record_activity2.*
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

class AddAbsenceMakeUpRecordActivity2 :
    BaseWhiteStatusActivity(),
    View.OnClickListener,
    LoginCallback {

    /**
     * Semester entries, each a map that needs at least "name" and "iden"; null or empty means no
     * semester list has been loaded yet.
     */
    var selectList: ArrayList<Map<String, Any>>? = null
    var adapter: AddAbsenceMakeUpRecordAdapter2? = null
    /**
     * Adapter index of the row the picker's selection listener writes into, read when the listener
     * fires rather than when the picker is built.
     */
    var selectedPosition = 0
    /**
     * Built on the first showSemesterPicker call with a non-empty list, then reused; its items are
     * set only at that point.
     */
    var levelPicker: WheelPickerPopup? = null

    lateinit var classId: String
    lateinit var studentId: String
    lateinit var studentNo: String
    lateinit var studentName: String

    /**
     * Created on first access, which is the init block below, so the presenter is attached to this
     * activity before any lifecycle callback runs.
     */
    val presenter: RequestPresenter by lazy { RequestPresenter() }

    init {
        presenter.attachView(this)
    }

    override fun getLayoutId() = R.layout.add_absence_make_up_record_activity2

    override fun initListener() {
        super.initListener()
        rtv_submit.setOnClickListener(this)
        // Submit starts disabled and is re-evaluated by updateSubmitEnabled.
        rtv_submit.isEnabled = false
    }

    override fun initData() {
        // A missing intent or an empty classId both end the screen at once with a toast.
        intent ?: run {
            ToastUtils.showShort("进入异常!")
            finish()
            return
        }
        // Missing extras become empty strings, so every lateinit field is assigned before initView
        // reads studentName and studentNo.
        intent?.apply {
            classId = getStringExtra("classId") ?: ""
            studentId = getStringExtra("studentId") ?: ""
            studentNo = getStringExtra("studentNo") ?: ""
            studentName = getStringExtra("studentName") ?: ""
        }
        if (classId.isEmpty()) {
            ToastUtils.showShort("进入异常!")
            finish()
            return
        }

        // 尝试从缓存中取学期列表
        val jsonStr = CacheDiskStaticUtils.getString(
            "key_cache_levels_$classId", ""
        )
        // The cache key carries classId, so each class keeps its own semester list; an empty
        // string means nothing is cached and selectList stays null.
        if (jsonStr.length > 0) {
            @Suppress("UNCHECKED_CAST")
            selectList = JsonUtils.parseList(jsonStr) as ArrayList<Map<String, Any>>?
        }
    }

    override fun initView() {
        // Title shows the student as name followed by number in full-width brackets.
        title_view.setTitle(String.format(Locale.CHINESE, "%s（%s）的缺勤补录", studentName, studentNo))
        // Turning off change animations keeps notifyItemChanged from cross-fading a row every time
        // one of its fields is edited.
        val animator = rcv?.itemAnimator
        if (animator != null) {
            (animator as SimpleItemAnimator).supportsChangeAnimations = false
        }
        initRecyclerView()
    }

    override fun onStart(data: RequestParams) {}

    override fun onSuccess(data: RequestParams) {
        when (data.code) {
            "0000" -> {
                // Code "0000" carries the semester list; an empty list leaves selectList untouched
                // and opens no picker.
                val infoList = data.getMapList()
                if (infoList.isEmpty()) {
                    ToastUtils.showShort("没找到可选择的学期信息！")
                    return
                }
                // The list is cached under the per-class key for 86400 seconds, one day, so
                // initData can reuse it on later visits.
                CacheDiskStaticUtils.put(
                    "key_cache_levels_$classId", JsonUtils.toJson(infoList), 86400
                )
                @Suppress("UNCHECKED_CAST")
                selectList = (infoList as ArrayList<Map<String, Any>>?)
                // The picker opens at once for the row that is already selected.
                showSemesterPicker(selectedPosition)
            }

            "0003" -> reLogin()

            else -> ToastUtils.showShort(data.message)
        }
    }

    override fun onFailure(data: RequestParams) {
        when (data.code) {
            "0000" -> {
                ToastUtils.showShort("补录添加成功!")
                AdditionalEvent().sendEvent()
                finish()
            }

            "0003" -> reLogin()

            else -> ToastUtils.showShort(data.message)
        }
    }

    /**
     * Toasts instead when selectList is null or empty; otherwise it makes sure the picker exists
     * and pre-selects the wheel from row pos's "levelName".
     */
    fun showSemesterPicker(pos: Int) {
        (if (selectList == null || selectList!!.isEmpty()) null else selectList)?.apply {
            if (levelPicker == null) {
                levelPicker = WheelPickerPopup(this@AddAbsenceMakeUpRecordActivity2, "选择学期")
                // Wheel labels come from each entry's "name", and wheel index i matches
                // selectList[i], which the listener depends on.
                levelPicker?.setItems(map { item -> item.getValueOrDefault("name", "") }, 0, "")
                levelPicker?.selectionListener = OnStringIntListener { _, position: Int ->
                    val info = selectList!![position]
                    // The chosen entry's "iden" (default -1) and "name" go into the row as
                    // "levelIden" and "levelName", then only that row is redrawn.
                    adapter?.getItem(selectedPosition)?.putValue("levelIden", info.getValueOrDefault("iden", -1))
                    adapter?.getItem(selectedPosition)?.putValue("levelName", info.getValueOrDefault("name", ""))
                    adapter?.notifyItemChanged(selectedPosition)
                }
            }
            val value = adapter?.data?.get(pos)?.getValueOrDefault("levelName", "")
            levelPicker?.apply {
                if ((wheelView?.itemsCount ?: 0) > 0) {
                    // A row with no semester yet shows the first wheel item.
                    if (value == null || value.isEmpty()) {
                        selectedText = wheelView?.getWheelItemText(0) ?: ""
                        wheelView?.setCurrentItem(0)
                        selectedIndex = 0
                    } else {
                        // The saved name is looked up among the wheel labels; with labels
                        // ["A","B"] and "B" saved the wheel moves to index 1, and a name not found
                        // leaves the previous selection in place.
                        val adapterWheelIndex = wheelView!!.getAdapter()!!.indexOf(value)
                        if (adapterWheelIndex != -1) {
                            selectedText = wheelView?.getWheelItemText(adapterWheelIndex) ?: value
                            wheelView?.setCurrentItem(adapterWheelIndex)
                            selectedIndex = adapterWheelIndex
                        }
                    }
                }
            }
            levelPicker?.showAtBottom(rcv)
        } ?: ToastUtils.showShort("没有学期信息!")
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.rtv_add -> {
                // New rows start with itemType 1, which keeps submit disabled until that value
                // changes.
                adapter?.addData(hashMapOf<String, Any>("itemType" to 1))
                updateSubmitEnabled()
            }

            R.id.rtv_submit -> {
                supportFragmentManager.showConfirmDialog(
                    "submitTips", "确定提交当前补录信息?",
                    "继续编辑", "提交"
                ) {
                    // Each row becomes one map; attendanceIden is sent only when above 0, together
                    // with its remark (default "未备注"), and workIden only when it isn't -1.
                    adapter?.also {
                        val params = ArrayList<HashMap<String, Any>>()
                        it.data.forEach { data ->
                            val map = hashMapOf<String, Any>()
                            data.getValueOrDefault("attendanceIden", 0).also { typeIden ->
                                if (typeIden > 0) {
                                    map["attendanceIden"] = typeIden
                                    map["remark"] = data.getValueOrDefault("remark", "未备注")
                                }
                            }
                            data.getValueOrDefault("workIden", -1).also { workIden ->
                                if (workIden != -1) map["workIden"] = workIden
                            }
                            // Fields without these checks fall back to defaults: levelIden -1,
                            // recordDate from epoch 0 as yyyy-MM-dd, empty begin and end times,
                            // and classHours 1.
                            map["levelIden"] = data.getValueOrDefault("levelIden", -1)
                            map["recordDate"] = DateFormatter.format(data.getValueOrDefault("recordDate", 0L), "yyyy-MM-dd")
                            map["beginTime"] = data.getValueOrDefault("startTimeStr", "")
                            map["endTime"] = data.getValueOrDefault("endTimeStr", "")
                            map["classHours"] = data.getValueOrDefault("classHours", 1)
                            params.add(map)
                        }
                        val requestParams = RequestParams(null)
                        requestParams.setData(params)
                        // The stored user token is copied from MMKV into the request under
                        // "token".
                        MmkvStringReader.readInto(
                            "userLoginInfoFile", "userToken", "",
                            "mmkvWithID(USER_LOGIN_FI…codeString(KEY_TOKEN, \"\")", requestParams, "token"
                        )
                        requestParams.put("classId", classId)
                        requestParams.put("studentId", studentId)
                        presenter.submit(requestParams)
                    }
                }
            }
        }
    }

    fun initRecyclerView() {
        // Without a class there is no adapter, so clicks on rows and the footer do nothing.
        if (classId.isEmpty()) {
            return
        }
        // The list opens with one blank row of itemType 1.
        adapter = AddAbsenceMakeUpRecordAdapter2(
            arrayListOf(
                hashMapOf<String, Any>(
                    "itemType" to 1
                )
            )
        ).apply {
            // Taps on these child views of a row are forwarded to ViewEventListener.
            addChildClickViewIds(
                R.id.rtv_absence,
                R.id.rtv_study_level,
                R.id.ivDelete,
                R.id.rtv_date,
                R.id.rtv_end_time,
                R.id.rtv_start_time,
                R.id.rtv_hours,
                R.id.rtv_work_state,
                R.id.tvRemark,
                R.id.tvKindOfPatience,
                R.id.rtv_recordLevelScore
            )
            setOnItemChildClickListener(ViewEventListener(this@AddAbsenceMakeUpRecordActivity2))
        }
        // The "add" button sits in a footer below all rows and shares this activity's onClick.
        val footView = ViewUtils.layoutId2View(R.layout.add_absence_record_footer)
        footView?.findViewById<View>(R.id.rtv_add)?.setOnClickListener(this)
        adapter?.addFooterView(footView)
        rcv.layoutManager = LinearLayoutManager(this)
        var lineHeight = getDimenPixelSize(this, R.dimen.layout_divider_size)
        Color.parseColor("#F5F6FA")
        // Divider height is rounded up to an even value of at least 2: 3 becomes 4, and 1 becomes
        // 2.
        if (lineHeight % 2 != 0) lineHeight += 1
        if (lineHeight <= 2) lineHeight = 2
        val lineDecoration = RecyclerViewLinearItemDecoration().also {
            it.context = this
            it.lineMargin = 0
            it.lineHeight = lineHeight
        }
        rcv.addItemDecoration(lineDecoration)
        rcv.adapter = adapter
    }

    /**
     * Back only finishes after the user confirms dropping unsaved rows.
     */
    override fun onBackPressed() {
        supportFragmentManager.showDoubleToast(
            "exitActivityTips", "退出页面已编辑的内容将丢失，是否退出？",
            "继续编辑", "退出", false
        ) {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    companion object {

        @JvmStatic
        fun start(context: Context?, classId: String, studentId: String, studentName: String, studentNo: String) {
            // A null context does nothing; classId goes into the intent through IntentFactory and
            // the student fields as extras.
            context?.apply {
                IntentFactory.create(this, AddAbsenceMakeUpRecordActivity2::class.java, "classId", classId).apply {
                    putExtra("studentId", studentId)
                    putExtra("studentName", studentName)
                    putExtra("studentNo", studentNo)
                    startActivity(this)
                }
            }
        }
    }

    /**
     * 显示备注框
     */
    fun showRemarkDialog(position: Int, title: String?, remark: String?) {
        // Opens a non-cancelable input of at most 100 characters, pre-filled with the row's
        // current remark.
        val builder = InputDialog.Builder(this)
        builder.setButtons("填写", "缺勤备注")
        builder.setMaxLength(100)
        builder.setText(remark)
        builder.setHint("已选\"$title\"，填写缺勤备注")
        builder.inputListener = object : InputDialog.OnInputConfirmListener {
            override fun onConfirm(dialog: InputDialog?, text: String?) {
                dialog?.dismiss()
                @Suppress("UNCHECKED_CAST")
                val item = adapter?.getItem(position) as HashMap<String, Any>?
                item?.put("remark", text ?: "")
                // The redraw index adds 1 when a header exists, because adapter item positions
                // don't count the header.
                adapter?.let { it.notifyItemChanged(position + if (it.hasHeaderLayout()) 1 else 0) }
            }
        }
        builder.cancelable = false
        builder.positiveEnabled = true
        builder.positiveText = "确定"
        builder.create()?.show(builder)
    }

    /**
     * 表单是否可以提交
     */
    fun updateSubmitEnabled() {
        // An empty row list disables submit.
        if (adapter != null && adapter!!.data.size == 0) {
            rtv_submit.isEnabled = false
            return
        }
        // Any row still holding itemType 1 disables submit; it is enabled only when no row does.
        adapter?.data?.forEach {
            if (it.getValueOrDefault("itemType", 0) == 1) {
                rtv_submit.isEnabled = false
                return
            }
        }
        rtv_submit.isEnabled = true
    }

}
