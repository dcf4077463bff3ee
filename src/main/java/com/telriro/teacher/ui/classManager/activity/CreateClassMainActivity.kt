/*
 * Runs the class-creation form: the teacher types a school and class name, picks a graduation
 * month and a class type, and the screen fetches the grade level before moving on to add students.
 * loadData requests the class types; onJoin fills the spinner from the list in its reply, and each
 * spinner pick calls postCreateClass to ask for the level, which onZoom reads. Every text edit and
 * every level result calls refreshNameDetail, which rebuilds the preview name and enables the next
 * button only when all four parts are present. The presenter is attached at construction and
 * detached in onDestroy.
 */
package com.telriro.teacher.ui.classManager.activity

import app.dialog4.DialogItemAdapter
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import app.callback.ActivityRoute
import app.callback.OnStringPairIntListener
import app.callback.SimpleTextWatcher
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.LogUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseWhiteStatusActivity
import com.telriro.teacher.base.bean.DialogItemBean
import com.telriro.teacher.base.bean.LoadStatus
import com.telriro.teacher.base.event.CreateClassEvent
import com.telriro.teacher.view.customView.RTextView
import com.tencent.mmkv.MMKV
import consumer.LoadErrorConsumer
import app.consumer.LoadSuccessConsumer
import app.base.listener.HomeCallback
import app.dialog2.DialogItemClickListener
import app.dialog2.ItemListDialog
import app.util2.buildSignedForm
import app.util2.getMapList
import app.util2.getValueOrDefault
import app.util2.reLogin
import app.helpers.SchedulerUtil
import app.classmanager.callback.GraduateDateListener
import app.loader.ErrorStatusConsumer
import app.loader.LayoutStatusConsumer
import app.loader.SubmitPresenter
import app.rx.ApiServiceHolder
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.popup.TimePickerPopup
import request.RequestParams
import time.DateFormatter
import java.util.Date

@ActivityRoute
class CreateClassMainActivity : BaseWhiteStatusActivity(), HomeCallback, View.OnClickListener {
    /**
     * Memo for findCachedView, keyed by view id; only found views are stored, so a missing id is
     * searched for again on every call.
     */
    val viewCache: MutableMap<Int, View> = LinkedHashMap()
    /**
     * Although lazy, the init block touches it, so the presenter is in fact built while the
     * activity is constructed.
     */
    val presenter by lazy { SubmitPresenter() }
    var datePicker: TimePickerPopup? = null
    /**
     * Rows of the class-type reply; spinner positions index straight into this list, so it must
     * match the adapter's order.
     */
    var classTypeList: List<Map<String, Any>>? = null
    /**
     * Starts at the current time; it seeds the date picker and is sent as a yyyy-MM month in both
     * the level request and the next-screen payload.
     */
    var graduationDate: Date = Date()
    var schoolName: String = ""//学校名称
    var classTypeName = ""//年段名称
    var levelName: String = ""//年级名称
    var levelIden: String = ""//年级Id
    var className: String = ""//班级名称
    var classType = 0//年段Id
    /**
     * While false, postCreateClass sends nothing and refreshNameDetail cannot reach four steps, so
     * the next button stays disabled.
     */
    var hasGraduateTime = false

    /**
     * Attaching here, before any lifecycle callback, lets loadData and postCreateClass find a view
     * on the presenter.
     */
    init {
        presenter.attachView(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_create_classes
    }

    override fun initData() {
    }

    override fun initView() {
    }

    override fun initListener() {
        super.initListener()
        //选择毕业时间
        (findCachedView(R.id.ll_graduate_time) as LinearLayout).setOnClickListener(this)
        (findCachedView(R.id.rtv_next) as RTextView).apply {
            setOnClickListener(this@CreateClassMainActivity)
            // Starts disabled; only refreshNameDetail turns it on.
            isEnabled = false
        }
        (findCachedView(R.id.edt_school_name) as EditText).apply {
            addTextChangedListener(object : SimpleTextWatcher() {
                @SuppressLint("SetTextI18n")
                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    // Each keystroke stores the new text and rebuilds the preview, so the button
                    // state follows the fields live.
                    schoolName = s.toString()
                    refreshNameDetail()
                }
            })
        }
        (findCachedView(R.id.edt_classes_name) as EditText).apply {
            addTextChangedListener(object : SimpleTextWatcher() {
                @SuppressLint("SetTextI18n")
                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    className = s.toString()
                    refreshNameDetail()
                }
            })
        }
    }

    @SuppressLint("SetTextI18n")
    fun refreshNameDetail() {
        var step = 0
        val builder = StringBuilder()
        if (className.isNotEmpty()) {
            builder.append(className)
            builder.append("-")
            step += 1
        }
        if (schoolName.isNotEmpty()) {
            builder.append(schoolName)
            builder.append("-")
            step += 1
        }
        if (levelName.isNotEmpty()) {
            builder.append(levelName)
            step += 1
        }
        if (hasGraduateTime) {
            builder.append("（")
            builder.append((findCachedView(R.id.tv_graduate_time) as TextView).text.toString())
            builder.append("）")
            step += 1
        }
        // When every part is empty the preview keeps its last text rather than being cleared.
        if (builder.isNotEmpty()) (findCachedView(R.id.tv_name_detail) as TextView).text = builder.toString()
        (findCachedView(R.id.rtv_next) as RTextView).isEnabled = step >= 4
    }

    override fun onJoin(data: RequestParams) {
        // "0000" is handled as success and "0003" sends the user to log in again; any other code
        // shows the reply's message.
        when (data.code) {
            "0000" -> {
                classTypeList = data.getMapList()
                val strList = classTypeList?.map { it.getValueOrDefault("name", "") as String }
                LogUtils.d("strList:${strList}")
                val cityAdapter = ArrayAdapter<String>(this, R.layout.layout_spinner, R.id.text1, strList!!)
                cityAdapter.setDropDownViewResource(R.layout.layout_spinner_item)
                (findCachedView(R.id.spinner_class_type) as AppCompatSpinner).adapter = cityAdapter
                (findCachedView(R.id.spinner_class_type) as AppCompatSpinner).setSelection(0, true)
                (findCachedView(R.id.spinner_class_type) as AppCompatSpinner).onItemSelectedListener =
                    object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                            // Stores the chosen type's id and name; the name later prefixes a
                            // level picked in onZoom's dialog.
                            classType = classTypeList?.get(position)?.getValueOrDefault("id", 0) ?: 0
                            classTypeName = classTypeList?.get(position)?.getValueOrDefault("name", "") ?: ""
                            // Fires on every selection, but postCreateClass sends a request only
                            // once a graduation time has been set.
                            postCreateClass(this@CreateClassMainActivity)
                        }

                        override fun onNothingSelected(parent: AdapterView<*>?) {
                        }
                    }
            }
            "0003" -> reLogin()
            else -> ToastUtils.showShort(data.message)
        }
    }

    override fun onZoom(data: RequestParams) {
        when (data.code) {
            "0000" -> {
                // A reply may give the level directly; an empty levelName means the reply instead
                // carries a list of levels for the teacher to choose from.
                levelName = data.outPojoWithDef("levelName", "") as String
                levelIden = data.outPojoWithDef("levelIden", "") as String
                if (levelName == "") {
                    val nowList = data.getMapList()
                    if (nowList.isNotEmpty()) {
                        // Each row keeps the item's iden as its key and its name as its label, so
                        // a pick hands both back to the listener below.
                        val itemList = ArrayList<DialogItemBean>(nowList.size)
                        for (i in nowList.indices) {
                            itemList.add(DialogItemBean(nowList[i].getValueOrDefault("iden", ""), nowList[i].getValueOrDefault("name", "") as String, R.drawable.gray_text_ripple))
                        }
                        val builder = ItemListDialog.Builder(this, false)
                        builder.title = "请选择"
                        builder.items = itemList
                        builder.listener = object : OnStringPairIntListener {
                            override fun onResult(iden: String, name: String, position: Int) {
                                // Prefixes the class type name, so type "X" with item "Y" gives
                                // the level name "XY".
                                levelName = "$classTypeName$name"
                                levelIden = iden ?: ""
                                refreshNameDetail()
                            }
                        }
                        val inflater = builder.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                        // The dialog is assembled by hand from the builder's title, items and
                        // listener rather than by the builder itself.
                        val itemDialog = ItemListDialog(builder.context, 2131755249)
                        val layout = inflater.inflate(2131493072, null)
                        itemDialog.addContentView(
                            layout,
                            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        )
                        // Back and outside taps both follow the builder's cancelable flag.
                        itemDialog.setCancelable(builder.cancelable)
                        itemDialog.setCanceledOnTouchOutside(builder.cancelable)
                        (layout.findViewById<View>(2131297607) as TextView).text = builder.title
                        val listView = layout.findViewById<ListView>(2131297009)
                        val items = builder.items
                        if (items != null) {
                            listView.adapter = DialogItemAdapter(builder.context, items)
                            listView.onItemClickListener = DialogItemClickListener(builder, itemDialog)
                        }
                        itemDialog.setContentView(layout)
                        itemDialog.show()
                    }
                }
                // Runs on both routes: a direct level can enable next at once, while on the dialog
                // route the level stays empty until an item is picked.
                refreshNameDetail()
            }
            "0003" -> reLogin()
            else -> ToastUtils.showShort(data.message)
        }
    }

    override fun onLoaded(data: RequestParams) {
    }

    override fun onQuit(data: RequestParams) {
    }

    override fun loadData() {
        val requestParams = RequestParams(null)
        // The token is read from the MMKV store "userLoginInfoFile"; when it is missing, an empty
        // string is sent.
        val token: String = MMKV.mmkvWithID("userLoginInfoFile").decodeString("userToken", "") ?: ""
        requestParams.put("token", token)
        presenter.checkViewAttached()
        presenter.view?.showLoading("请求中...", LoadStatus.OPERATE)
        presenter.getModel()
        val requestBody = requestParams.buildSignedForm()
        val disposable = SchedulerUtil.applySchedulers(
            ApiServiceHolder.service.getClassTypeList(requestBody),
            "RetrofitManager.service.…chedulerUtils.ioToMain())"
        ).subscribe(LoadSuccessConsumer(presenter), LoadErrorConsumer(presenter))
        // The subscription is handed to the presenter, which keeps it alongside its other
        // requests.
        presenter.addSubscription(disposable)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ll_graduate_time -> {
                KeyboardUtils.hideSoftInput(this)
                // Built once and reused, so the picker opens at graduationDate only on first use
                // and keeps its own state afterwards.
                if (datePicker == null) {
                    datePicker = TimePickerPopup(this@CreateClassMainActivity, graduationDate, GraduateDateListener(this@CreateClassMainActivity))
                }
                datePicker?.showAtBottom(findCachedView(R.id.rl_btn) as RelativeLayout)
            }
            R.id.rtv_next -> {
                // Collects the form into JSON for AddStudentActivity; the preview text travels
                // with it as classExampleName.
                val json = RequestParams(null)
                json.put("schoolName", schoolName)
                json.put("classType", classType)
                json.put("className", className)
                json.put("levelIden", levelIden)
                val token: String = MMKV.mmkvWithID("userLoginInfoFile").decodeString("userToken", "") ?: ""
                json.put("token", token)
                json.put("graduationTime", DateFormatter.format(graduationDate, "yyyy-MM"))
                val jsonData = json.toJson()
                val classExampleName = (findCachedView(R.id.tv_name_detail) as TextView).text.toString()
                val intent = Intent(this@CreateClassMainActivity, AddStudentActivity::class.java)
                intent.putExtra("jsonData", jsonData)
                intent.putExtra("classExampleName", classExampleName)
                startActivity(intent)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    fun postCreateClass(activity: CreateClassMainActivity) {
        // Reads everything from the passed activity rather than this, so the companion wrapper can
        // call it with any instance.
        if (activity.hasGraduateTime) {
            val submitPresenter = activity.presenter
            val requestParams = RequestParams(null)
            val token: String = MMKV.mmkvWithID("userLoginInfoFile").decodeString("userToken", "") ?: ""
            requestParams.put("token", token)
            requestParams.put("graduationTime", DateFormatter.format(activity.graduationDate, "yyyy-MM"))
            requestParams.put("classType", activity.classType)
            submitPresenter.checkViewAttached()
            submitPresenter.view?.showLoading("请求中...", LoadStatus.OPERATE)
            submitPresenter.getModel()
            val requestBody = requestParams.buildSignedForm()
            val disposable = SchedulerUtil.applySchedulers(
                ApiServiceHolder.service.getClassLevel(requestBody),
                "RetrofitManager.service.…chedulerUtils.ioToMain())"
            ).subscribe(LayoutStatusConsumer(submitPresenter, 1), ErrorStatusConsumer(submitPresenter, 1))
            submitPresenter.addSubscription(disposable)
        }
    }

    companion object {
        /** Asks for the levels of the chosen class type and graduation time, as the member form. */
        fun postCreateClass(activity: CreateClassMainActivity) = activity.postCreateClass(activity)
    }

    /**
     * On each finger-down, hides the keyboard when the touch falls outside the focused EditText's
     * on-screen rectangle; the comparisons are strict, so a touch exactly on an edge counts as
     * outside.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            var shouldHide = false
            //判断当前焦点所在view是否是EditText
            currentFocus?.run {
                if (this is EditText) {
                    val location = intArrayOf(0, 0)
                    getLocationOnScreen(location)
                    val left = location[0]
                    val top = location[1]
                    val bottom = top + height
                    val right = left + width

                    //判断点击的点是否落在当前view上
                    shouldHide = !(ev.rawX > left && ev.rawX < right && ev.rawY > top && ev.rawY < bottom)
                }
            }
            if (shouldHide) {
                KeyboardUtils.hideSoftInput(this)
            }
        }
        // The event is always passed on, so hiding the keyboard never swallows the touch.
        return super.dispatchTouchEvent(ev)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleEvent(event: CreateClassEvent?) {
        if (event != null) {
            finish()
        }
    }

    fun findCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById<View>(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }
}
