/*
 * Presents a date picker in a popup that starts from a given date and has cancel and confirm
 * actions. The start date is held in a Chinese-locale calendar. initData hands the picker a copy
 * of that date as the default, bounded by the present moment and five years ahead. initListeners
 * then gives each of the confirm, cancel, dismiss and picker-selection hooks its own handler
 * object, and each handler receives this popup.
 */
package app.popup

import android.content.Context
import android.view.View
import android.widget.TextView
import app.dialog.DialogClickListener
import app.filter.BasePopup
import app.presenter2.ClickDispatcher
import app.ui.listener.MultiClickListener
import com.telriro.teacher.R
import com.telriro.teacher.view.customView.TimePickerCustomView
import com.tencent.qcloud.tuikit.tuichat.R as TuiChatR
import com.bigkoo.pickerview.configure.PickerOptions
import timeutils.DateFormatter
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class TimePickerPopup(context: Context, startDate: Date, var dateListener: DateSelectedListener?) : BasePopup(context) {

    interface DateSelectedListener {
        fun onDateSelected(date: Date)
    }

    var timePicker: TimePickerCustomView? = null
    var cancelView: TextView? = null
    var confirmView: TextView? = null
    /**
     * Calendar.getInstance gives a fresh instance, and setting its time copies only the instant,
     * so later changes to this calendar leave the caller's Date untouched.
     */
    var startCalendar: Calendar = Calendar.getInstance(Locale.CHINESE).apply {
        time = startDate
    }

    /** The date the picker shows now: [startCalendar], which the wheels keep up to date. */
    val currData: Calendar
        get() = startCalendar

    init {
        initPopup()
    }

    override fun getLayoutId(): Int = R.layout.item_import_status_header

    override fun initViews(rootView: View?) {
        rootView?.findViewById<TextView>(TuiChatR.id.tv_title)
        cancelView = rootView?.findViewById<TextView>(R.id.tv_remark)
        confirmView = rootView?.findViewById<TextView>(R.id.tv_start_time)
        timePicker = rootView?.findViewById<TimePickerCustomView>(R.id.remarkPhotoGridView)
    }

    /**
     * As a range example, a picker opened now spans from this moment to the same moment five years
     * later. defaultCal is a separate calendar, so the options never share startCalendar's
     * instance.
     */
    override fun initData() {
        val startCal = Calendar.getInstance(Locale.CHINESE).apply {
            time = Date()
        }
        val endCal = Calendar.getInstance(Locale.CHINESE).apply {
            time = startCal.time
            add(Calendar.YEAR, 5)
        }
        val defaultCal = Calendar.getInstance(Locale.CHINESE).apply {
            time = startCalendar.time
        }

        PickerOptions(2).apply {
            date = defaultCal
            startDate = startCal
            endDate = endCal
            cyclic = true
        }.also { timePicker?.setOptions(it) }
    }

    override fun initListeners() {
        confirmView?.setOnClickListener(ClickDispatcher(this))
        setOnDismissListener(ResultDismissHandler(this))
        timePicker?.setSelectedListener(MultiClickListener(this))
        cancelView?.setOnClickListener(DialogClickListener(this))
    }

    companion object {
        const val INITIAL_STATE = 0
    }
}
