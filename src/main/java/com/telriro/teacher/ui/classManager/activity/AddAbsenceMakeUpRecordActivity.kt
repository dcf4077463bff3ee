/*
 * Builds a screen for back-filling absence and missing-homework records for one class, taking the
 * class id and level from the launching intent. A list shows one map per student; its header holds
 * the date, time-range and lesson-count pickers, and its footer holds the add button that opens
 * student selection. The picker popups and the student-selection result report back through
 * callback objects that are given this activity. Submitting turns each row map into a request
 * record, adds the class, date, times and hours, and sends it through the presenter. The response
 * code then shows a toast, re-logs in, or closes the screen.
 */
package com.telriro.teacher.ui.classManager.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import app.base.listener.LoginCallback
import app.classmanager.callback.AbsenceDateListener
import app.classmanager.callback.CourseHourSelectCallback
import app.classmanager.callback.StudentSelectResultCallback
import app.classmanager.callback.TimeSelectCallback
import app.dialog.ViewEventListener
import app.dialog2.InputDialog
import app.filter.WheelPickerPopup
import app.helpers.MmkvStringReader
import app.loader.RequestPresenter
import app.net.RequestParams
import app.popup.DatePickerPopup
import app.popup.TimeRangePopup
import app.dialog6.showDoubleToast
import app.util.DateFormatter
import com.blankj.utilcode.util.ViewUtils
import app.util2.getValueOrDefault
import app.util2.reLogin
import com.blankj.utilcode.util.ToastUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseWhiteStatusActivity
import com.telriro.teacher.base.event.AdditionalEvent
import com.telriro.teacher.ui.classManager.adapter.AddAbsenceMakeUpRecordAdapter
import kotlinx.android.synthetic.main.activity_add_absence_makeup_record.*
import java.util.Date

/**
 * 缺勤缺作业补录添加页面
 */
class AddAbsenceMakeUpRecordActivity : BaseWhiteStatusActivity(), View.OnClickListener,
	LoginCallback {


	override fun getLayoutId(): Int {
		return R.layout.activity_add_absence_makeup_record
	}

	/**
	 * Registered in onCreate and used by the add button, so a click cannot happen before it is
	 * set.
	 */
	private lateinit var startActivityLaunch: ActivityResultLauncher<Intent>
	private lateinit var classId: String



	/**
	 * Each row is a map keyed by "studentId", "attendanceIden", "workIden" and "remark". These
	 * keys are read both when submitting and when checking whether submit can be enabled.
	 */
	var adapter: AddAbsenceMakeUpRecordAdapter? = null
	private var headerView: View? = null
	private var footerView: View? = null

	//日期时间等控件
	var dateTextView: TextView? = null
	var beginTimeTextView: TextView? = null
	var endTimeTextView: TextView? = null
	var classHoursTextView: TextView? = null

	/**
	 * The lazy presenter is created inside init when attachView is called, and onDestroy detaches
	 * it.
	 */
	private val presenter by lazy { RequestPresenter() }

	//班级等级信息
	private var levelIden = -1
	private var levelName = ""

	//上课参数
	var recordDate: Date = Date()
	/**
	 * Sent unchanged as "classHours". The lesson picker offers only "1课时" and "2课时".
	 */
	var classHours = "1" //默认一节课
	var beginTime = "00:00"
	var endTime = "00:00"

	//默认开始结束时间
	var beginHour = 6	// 开始时间：06:00
	var beginMinute = 0
	var endHour = 6	// 结束时间：06:30
	var endMinute = 30

	/**
	 * Both flags must be true before students can be added and before submit is enabled.
	 */
	var beginTimeSet = false
	var endTimeSet = false

	//绑定请求回调
	init {
		presenter.attachView(this)
	}

	override fun initData() {
		// An empty or missing classId shows an error toast and closes the screen, because every
		// request is scoped to it.
		classId = intent?.getStringExtra("classId") ?: ""
		if (classId.isEmpty()){
			ToastUtils.showShort("进入异常!")
			finish()
		}

		levelIden = intent?.getIntExtra("levelIden", -1) ?: -1
		levelName = intent?.getStringExtra("levelName") ?: ""
	}

	/**
	 * The header and footer are inflated here but are only attached to the list in loadData, so
	 * this must run first.
	 */
	override fun initView() {
		//标题
		title_view.setTitle("缺勤缺作业补录（${levelName}）")

		//头部视图
		headerView = ViewUtils.layoutId2View(R.layout.headerview_add_absence_makeup_record)
		//日期
		dateTextView = headerView?.findViewById(R.id.tv_absence_date)
		//开始时间
		beginTimeTextView = headerView?.findViewById(R.id.tv_absence_start_time);
		//结束时间
		endTimeTextView = headerView?.findViewById(R.id.tv_absence_end_time);
		//课时段
		classHoursTextView = headerView?.findViewById(R.id.tv_absence_lesson_section);

		//脚部视图
		footerView = ViewUtils.layoutId2View(R.layout.footer_add_absence_makeup_record)

		//禁用动画防刷新
		(rcv?.itemAnimator as SimpleItemAnimator?)?.supportsChangeAnimations = false
	}

	override fun initListener() {
		super.initListener()

		headerView?.findViewById<View>(R.id.layout_absence_date_time)?.setOnClickListener(this) //选择日期
		headerView?.findViewById<View>(R.id.layout_absence_start_end_time)?.setOnClickListener(this) //选择时间
		headerView?.findViewById<View>(R.id.layout_absence_lesson_section)?.setOnClickListener(this) //选择课时段
		footerView?.findViewById<View>(R.id.layout_add)?.setOnClickListener(this) //添加
		rtv_submit.setOnClickListener(this) //提交
		// Only updateSubmitButtonState turns this back on.
		rtv_submit.isEnabled = false //默认提交按钮不可用
	}

	override fun loadData() {
		// The adapter is built only once, so repeated loadData calls keep the rows already picked.
		if (adapter == null){
			adapter = AddAbsenceMakeUpRecordAdapter(ArrayList()).apply {
				//点击
				addChildClickViewIds(R.id.tv_remark,R.id.tv_reason_tag,R.id.tv_id_tag)
			}

			//点击事件
			adapter?.setOnItemChildClickListener(ViewEventListener(this))

			rcv.layoutManager = LinearLayoutManager(this)
			//添加头部 底部视图
			headerView?.let { header ->
				adapter?.run {
					val headerLayout = this.headerLayout
					// If a header is already present, its first child is replaced instead of
					// adding another, so the list never shows two headers. The footer below
					// follows the same pattern.
					if(headerLayout != null && headerLayout.childCount > 0){
						headerLayout.removeViewAt(0)
						headerLayout.addView(header,0)
					} else {
						addHeaderView(header, 0, 1)
					}
				}
			}
			footerView?.let { footer ->
				adapter?.run {
					val footerLayout = this.footerLayout
					if(footerLayout != null && footerLayout.childCount > 0){
						footerLayout.removeViewAt(0)
						footerLayout.addView(footer,0)
					} else {
						addFooterView(footer, 0, 1)
					}
				}
			}
			rcv.adapter = adapter
		}
	}

	override fun onDestroy() {
		super.onDestroy()
		presenter.detachView()
	}


	/**
	 * Back press asks for confirmation, because leaving throws away the unsaved rows. Only the
	 * exit choice finishes the screen.
	 */
	override fun onBackPressed() {
		supportFragmentManager.showDoubleToast(
			"exitActivityTips",
			"退出页面已编辑的内容将丢失，是否退出？",
			"继续编辑",
			"退出",
			false
		) { finish() }
	}

	override fun onClick(v: View?) {
		when(v?.id){
			R.id.layout_absence_date_time ->{//选择日期
				DatePickerPopup(
					mActivity = this,
					year = recordDate,
					listener = AbsenceDateListener(this),
					yearOffset = -9
				).showAtBottom(rcv)
			}
			R.id.layout_absence_start_end_time -> {//选择上课时间
				TimeRangePopup(
					this,
					beginHour, beginMinute,
					endHour, endMinute,
					TimeSelectCallback(this)
				).showAtBottom(rcv)
			}
			R.id.layout_absence_lesson_section -> {//选择课时段
				val picker = WheelPickerPopup(
					this,
					"选择课时"
				)

				// 根据课时生成课时选项
				val options = mutableListOf<String>()
				// `1 until 3` excludes 3, so the loop produces exactly two options: "1课时" and
				// "2课时".
				for (i in 1 until 3) {
					options.add("${i}课时")
				}

				//时间段选择
				picker.setItems(options, 0, "")
				picker.selectionListener = CourseHourSelectCallback(this)
				picker.showAtBottom(rcv)
			}
			R.id.layout_add ->{//添加缺勤缺作业学生
				// Students can only be added after both the begin and end times have been chosen.
				if (!beginTimeSet || !endTimeSet){
					ToastUtils.showShort("请先填写上面的上课时间信息！")
					return
				}

				val intent = Intent(this, ClassStudentListActivity::class.java)
				intent.putExtra("classId", classId)
				intent.putExtra("isChooseMode", true)
				val titleName = "选择学员"
				if (titleName.isNotEmpty()) {
					intent.putExtra("titleName", titleName)
				}
				startActivityLaunch.launch(intent)
			}
			R.id.rtv_submit->{//提交补录
				supportFragmentManager.showDoubleToast("submitTips", "确定提交当前补录信息?", "继续编辑", "提交"){
					adapter?.run {
						val datas = this.data
						val records = mutableListOf<HashMap<String,Any?>>()
						datas.forEach {
							val dataMap = hashMapOf<String,Any?>()

							//学生id
							dataMap["studentId"] = it.getValueOrDefault("studentId","")

							//原因(缺勤原因)
							val attendanceIden = it.getValueOrDefault("attendanceIden",0)
							// The remark is sent only for rows that have an absence reason. A
							// missing remark becomes "未备注".
							if (attendanceIden > 0){
								dataMap["attendanceIden"] = attendanceIden
								dataMap["remark"] = it.getValueOrDefault("remark","未备注")//缺勤备注
							}

							//原因(缺作业)
							val workIden = it.getValueOrDefault("workIden",0)
							if (workIden > 0){
								// Any positive workIden is sent as 1. For example, a row with
								// workIden 3 still submits workIden = 1.
								dataMap["workIden"] = 1
							}

							records.add(dataMap)
						}

						//提交
						val params = RequestParams(null)
						params.putList(records)
						MmkvStringReader.putInto(
							"userLoginInfoFile", "userToken", "",
							"mmkvWithID(USER_LOGIN_FI\u2026codeString(KEY_TOKEN, \"\")", params,
							"token"
						)
						// The class-level fields are put after the list of records, so one request
						// carries the rows together with their shared date and time.
						params.put("classId", classId)
						params.put("levelIden", levelIden)
						// The date is formatted as yyyy-MM-dd. For example, a recordDate on 5
						// March 2024 is sent as "2024-03-05".
						params.put("recordDate", DateFormatter.format(recordDate, "yyyy-MM-dd"))
						params.put("beginTime", beginTime)
						params.put("endTime", endTime)
						params.put("classHours", classHours)
						presenter.submit(params)
					}
				}

			}
		}
	}

	override fun onStart(data: RequestParams) {

	}

	override fun onSuccess(data: RequestParams) {

	}

	override fun onFailure(data: RequestParams) {
		when(data.code){
			"0000" ->{
				ToastUtils.showShort("补录添加成功!")
				AdditionalEvent().sendEvent()
				finish()
			}
			"0003" ->{
				reLogin()
			}
			else ->{
				ToastUtils.showShort(data.getMessage())
			}
		}
	}


	override fun onCreate(savedInstanceState: Bundle?) {
		// registerForActivityResult has to be called before the activity is started, which is why
		// it is done here and not in the click handler.
		super.onCreate(savedInstanceState)
		//Activity跳转
		startActivityLaunch = registerForActivityResult(
			ActivityResultContracts.StartActivityForResult(),
			StudentSelectResultCallback(this)
		)
	}

	/**
	 * 上课时间已填写且每个学生至少标记了缺勤或缺作业时，提交按钮才可用
	 */
	fun updateSubmitButtonState() {
		// Evaluates to true only when both times are set and the list is non-empty. `== true` also
		// treats a null adapter as disabled.
		rtv_submit.isEnabled = beginTimeSet && endTimeSet && adapter?.run {
			val datas = this.data
			if (datas.isNullOrEmpty())
				return@run false

			//刷新状态
			datas.none { map ->
				val attendanceIden = map.getValueOrDefault("attendanceIden",-1)
				val workIden = map.getValueOrDefault("workIden",-1)
				// A row counts as unmarked when both values are -1 (key missing) or 0. For
				// example, attendanceIden 2 with workIden 0 is marked, so it does not block
				// submission.
				attendanceIden in (-1..0) && workIden in (-1..0)
			}
		} == true

	}

	companion object {
		/**
		 * The same check as the member [updateSubmitButtonState], for the picker callbacks that hold
		 * the screen.
		 */
		@JvmStatic
		fun updateSubmitButtonState(activity: AddAbsenceMakeUpRecordActivity) = activity.updateSubmitButtonState()
	}

	//---------------------↓↓↓↓↓↓↓↓↓↓↓↓  弹窗函数  ↓↓↓↓↓↓↓↓↓↓↓↓---------------------//
	/**
	 * 显示输入框，用于输入缺勤备注
	 */
	fun showRemarkDialog(position: Int, reason: String, content: String?) {
		// Edits the remark of the row at the given data position. The reason text only fills in
		// the hint.
		val builder = InputDialog.Builder(this)
		builder.setButtons("填写","缺勤备注")
		builder.setMaxLength(100)
		builder.setText(content)
		builder.setHint("已选\"$reason\"，填写缺勤备注")
		builder.inputListener = InputDialog.OnInputConfirmListener { inputDialog, remarks ->
			inputDialog?.dismiss()

			//修改数据选中
			(adapter?.getItem(position) as HashMap<String,Any?>?)?.run {
				// A null input is stored as an empty string, so the row always keeps a "remark"
				// key after confirming.
				this["remark"] = remarks ?: ""
			}

			// Adapter positions count the header, so data position 0 is refreshed as item 1 when a
			// header exists.
			adapter?.notifyItemChanged(position + if(adapter?.hasHeaderLayout() == true) 1 else 0)
		}
		// The dialog can only be closed through its buttons, not by tapping outside it.
		builder.cancelable = false
		builder.positiveEnabled = true
		builder.positiveText = "确定"
		builder.create()?.show(builder)
	}
	//---------------------↑↑↑↑↑↑↑↑↑↑↑↑  弹窗函数  ↑↑↑↑↑↑↑↑↑↑↑↑---------------------//
}
