/*
 * Shows a class's statistics for a date range as a table: a fixed left column, a horizontal title
 * row, and a right grid whose vertical scrolling follows the left column. The type given to
 * newInstance picks the range. initView shifts both calendars once by that type's offsets, and
 * type 3 opens a DateRangePickerDialog instead of loading at once. loadData sends classId and the
 * range through DataPresenter.fetch, and onPrepare checks the reply and caches it. onSync receives
 * the left, title and right lists and fills the three adapters. onCreate has to run first, because
 * it attaches the presenter and reads classId and type.
 */
package com.telriro.teacher.ui.classManager.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseFragment
import com.telriro.teacher.base.MyApplication
import com.telriro.teacher.base.bean.LoadStatus
import com.tencent.mmkv.MMKV
import app.base.listener.StatsCallback
import app.dialog.ClickListener
import app.dialog.DateRangePickerDialog
import app.dialog.DialogClickListener
import kotlinx.android.synthetic.main.layout_statistics_table.*
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.CacheDiskUtils
import app.loader.DataPresenter
import request.RequestParams
import app.util2.getDimenPixelSize
import app.util2.reLogin
import app.util2.setViewWidth
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class ClassStudyReportFragment : BaseFragment(), StatsCallback {

    /**
     * Set in onCreate from the arguments; Bundle.getString with a default gives "" both when the
     * key is missing and when newInstance stored null.
     */
    var classId: String? = null
    /**
     * Chooses the date offsets in initView (1, 2 or 3) and also forms part of the cache key; any
     * other value leaves both calendars at the current time.
     */
    var type = 1
    private var leftAdapter: LeftAdapter?= null
    private var topAdapter: TopAdapter? = null
    private var rightAdapter: RightBigAdapter? = null
    private var datePopup: DateRangePickerDialog? = null

    val presenter : DataPresenter by lazy {
        DataPresenter()
    }

    /**
     * Format used only for the range text; loadData formats its dates separately with the same
     * pattern.
     */
    private val dateFormat: SimpleDateFormat = TimeUtils.getSafeDateFormat("yyyy-MM-dd")
    /**
     * Both calendars start at the current time. initView then adds offsets to these values once;
     * later calls keep the range as it is.
     */
    private var rangeApplied = false
    private val startCalendar = Calendar.getInstance(Locale.CHINESE).apply { time = Date() }
    val endCalendar: Calendar = Calendar.getInstance(Locale.CHINESE).apply { time = Date() }


    /**
     * Ignores replies that arrive while the fragment has no context.
     */
    override fun onPrepare(data: RequestParams) {
        if (context==null){
            return
        }
        when(data.code){
            "0000"->{

                // existsLexicons defaults to 1 when absent, so only an explicit 0 processes the
                // data; any other value shows the empty state.
                when(data.getIntValue("existsLexicons", 1)){
                    0->{
                        presenter.process(data, true)
                        // Cached per class and type. For example, classId "42" with type 1 is
                        // stored under "key_42_1"; a save time of -1 in CacheDiskUtils means no
                        // expiry.
                        CacheDiskUtils.getInstance().put("key_${classId}_${type}", data.body, -1)
                    }
                    else->{
                        statusView?.showEmpty()
                    }
                }
            }
            "0003"->{
                // Code "0003" triggers a new login; any other code shows the server message as a
                // toast.
                context?.reLogin()
            }else->ToastUtils.showShort(data.message)
        }
    }

    companion object {
        const val DEFAULT_TYPE = 0

        /**
         * Stores both values in arguments, which onCreate reads back.
         */
        @JvmStatic
        fun newInstance(classId: String?, type: Int) =
                ClassStudyReportFragment().apply {
                    arguments = Bundle().apply {
                        putString("classId", classId)
                        putInt("type", type)
                    }
                }
    }

    override fun loadData() {
        // Type 3 does not load at once but lets the user choose a range; choosing one triggers the
        // load.
        if (type==3){
            showDatePicker()
        }else{
            loadData(LoadStatus.LAYOUT)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_statistics_table
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter.attachView(this)

        arguments?.let {
            classId = it.getString("classId", "")
            // Defaults to 1 when the key is absent.
            type = it.getInt("type", 1)
        }
    }

    override fun initView() {
        // For type 3 the table starts empty and the time text opens the picker through
        // DialogClickListener.
        if (type==3) {
            rtv_time?.setOnClickListener(DialogClickListener(this))
            statusView?.showEmpty()
        }

        // The left column and the right grid scroll together row for row, so both need the same
        // row count and row heights to stay aligned.
        rcv_left.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (recyclerView.scrollState != RecyclerView.SCROLL_STATE_IDLE) {//判断是当前拖动的控件是自己时才去更新其他RecyclerView，防止只要一个RecyclerView滑动就更新其他RecyclerView形成死循环
                    rcv_right.scrollBy(dx, dy)
                }
            }
        })

        rcv_right.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (recyclerView.scrollState != RecyclerView.SCROLL_STATE_IDLE) {//判断是当前拖动的控件是自己时才去更新其他RecyclerView，防止只要一个RecyclerView滑动就更新其他RecyclerView形成死循环
                    rcv_left.scrollBy(dx, dy)
                }
            }
        })


        // With today as D, type 1 gives D-7 to D-1, type 2 gives D minus one day and one month to
        // D-1, and type 3 gives D-2 to D-1. The flag keeps the offsets from stacking when initView
        // runs again for a new view.
        if (!rangeApplied) when(type){
            1->{
                startCalendar.add(Calendar.DAY_OF_MONTH, -7)
                endCalendar.add(Calendar.DAY_OF_MONTH, -1)
            }
            2->{
                startCalendar.add(Calendar.DAY_OF_MONTH, -1)
                startCalendar.add(Calendar.MONTH, -1)
                endCalendar.add(Calendar.DAY_OF_MONTH, -1)
            }
            3->{
                startCalendar.add(Calendar.DAY_OF_MONTH, -2)
                endCalendar.add(Calendar.DAY_OF_MONTH, -1)
            }
        }

        rangeApplied = true

        showDateRange(rtv_time)

        rtv_unfold.setOnClickListener(ClickListener(this))
    }


    override fun onSync(dataMap: HashMap<String, List<Any>>) {
        // Expects all three keys, each holding a list of the given type; a missing entry makes its
        // cast throw.
        val listLeft = dataMap["leftContent"] as MutableList<Map<String, Any>>
        val listTop = dataMap["titleContent"] as MutableList<String>
        val listRight = dataMap["rightContent"] as MutableList<Map<String, Any>>

        val titleWidth = getDimenPixelSize(MyApplication.getAppContext(), R.dimen.x70)
        // Each title column gets the x70 width. For example, if x70 resolves to 100 px and x60 to
        // 80 px, 5 titles make a width of 80 + 500 = 580 px.
        val rightWidth = titleWidth * listTop.size

        val width = getDimenPixelSize(MyApplication.getAppContext(), R.dimen.x60) + rightWidth

        // The top row and the right grid get the same width so that titles stay over their
        // columns.
        rcv_top.setViewWidth(width)
        rcv_right.setViewWidth(width)

        // Adapters are rebuilt both when they are null and when the RecyclerView has none. The
        // second case covers a view rebuilt while this field still holds the old adapter.
        if (leftAdapter==null || rcv_left?.adapter==null) {
            rcv_left?.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            rcv_left?.adapter = LeftAdapter(listLeft).also { leftAdapter = it }
        }else{
            leftAdapter?.setList(listLeft)
        }

        if (rightAdapter==null || rcv_right?.adapter==null) {
            rcv_right?.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            rcv_right?.adapter = RightBigAdapter(listRight).also { rightAdapter = it }
        }else{
            rightAdapter?.setList(listRight)
        }

        if (topAdapter==null || rcv_top?.adapter==null) {
            rcv_top?.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            rcv_top?.adapter = TopAdapter(listTop).also { topAdapter = it }
        }else{
            topAdapter?.setList(listTop)
        }

    }

    @SuppressLint("SetTextI18n")
    fun showDateRange(view: TextView?) {
        // Writes the start and end dates as yyyy-MM-dd, joined by the separator in the format
        // string.
        view?.text = String.format(
            Locale.CHINESE, "%s 至 %s",
            dateFormat.format(startCalendar.time),
            dateFormat.format(endCalendar.time)
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    /** The view with the given id in this fragment's layout, or null before the view exists. */
    fun findCachedViewById(id: Int): View? = view?.findViewById(id)

    /**
     * The request always sends the current calendar values, so it reflects any range the picker
     * has set; classId may be "".
     */
    fun loadData(status: LoadStatus) {
        val params = RequestParams(null)
        params["token"] = MMKV.mmkvWithID("userLoginInfoFile").decodeString("userToken", "")
        params["classId"] = classId

        val startTime = TimeUtils.date2String(startCalendar.time, "yyyy-MM-dd")
        val endTime = TimeUtils.date2String(endCalendar.time, "yyyy-MM-dd")

        params["beginTime"] = startTime
        params["endTime"] = endTime
        presenter.fetch(params, status)
    }

    fun showDatePicker() {
        // The dialog is built once, using the range as it stands on the first call. Its callback
        // overwrites both calendars, updates the text, and reloads the table.
        if (datePopup==null){
            datePopup = DateRangePickerDialog(requireContext(),
                startCalendar.time,
                endCalendar.time,
                object : DateRangePickerDialog.OnRangeSelectedListener {
                    override fun onRangeSelected(startDate: Date, endDate: Date) {
                        startCalendar.time = startDate
                        endCalendar.time = endDate

                        showDateRange(rtv_time)
                        loadData(LoadStatus.LAYOUT)
                    }
                },
                yearOffset = -9,
                monthOffset = 5
            )
        }
        // A dialog that is already open is closed before it is shown again at the bottom.
        if (datePopup?.isShowing == true) {
            datePopup?.dismiss()
        }

        datePopup?.showAtBottom(rtv_time)
    }
}
