/*
 * A popup for choosing a start and end date on one wheel picker. The constructor copies both dates
 * into Calendars and keeps the original Dates. refreshPickerOptions then sets the picker's lower
 * bound, upper bound and shown date from those Calendars, yearOffset, monthOffset and isRange. The
 * two labels show the dates as text and are rewritten by updateStartLabel and updateEndLabel.
 * Confirming goes through DialogClickListener, which dismisses and passes both dates to callback;
 * dismissing goes through DialogDismissListener, which sets the window alpha back to 1.
 */
package app.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import app.dialog3.ActionClickListener
import app.filter.BasePopup
import com.bigkoo.pickerview.configure.PickerOptions as TimePickerOptions
import app.presenter2.ClickDispatcher
import app.presenter2.ClickHandler
import app.time.DateFormatter
import app.ui.listener.ViewEventDispatcher
import com.telriro.teacher.view.customView.RTextView
import com.telriro.teacher.view.customView.TimePickerCustomView
import com.tencent.qcloud.tuikit.tuichat.R
import java.util.Calendar
import java.util.Date
import java.util.Locale

class DateRangePickerDialog : BasePopup {

    /**
     * Working copies of the chosen dates, set in the constructor and read by refreshPickerOptions,
     * both labels and the confirm click.
     */
    lateinit var startDate: Calendar
    lateinit var endDate: Calendar

    var startView: RTextView? = null
    var endView: RTextView? = null
    var timePicker: TimePickerCustomView? = null
    var confirmButton: TextView? = null
    var resetButton: TextView? = null
    var callback: OnRangeSelectedListener? = null
    /**
     * Years added to the lower bound in range mode; null is treated as -1.
     */
    var yearOffset: Int? = null
    /**
     * With -1, range-mode bounds are taken back from the end date and the single-mode upper bound
     * is now. Any other value, null included, takes range-mode bounds back from today; in single
     * mode it caps the span in months, with null counting as 5.
     */
    var monthOffset: Int? = null
    /**
     * Picks the branch of refreshPickerOptions; the constructor always sets it to true.
     */
    var isRange = false

    /** 打开时的起止日期，重置时回到它们 */
    lateinit var initialStart: Date
    lateinit var initialEnd: Date

    /**
     * Receives both chosen dates when the confirm button is clicked.
     */
    interface OnRangeSelectedListener {
        fun onRangeSelected(start: Date, end: Date)
    }

    constructor(context: Context, startDate: Date, endDate: Date, callback: OnRangeSelectedListener? = null,
                yearOffset: Int? = -1, monthOffset: Int? = -1) : super(context) {
        this.callback = callback
        this.yearOffset = yearOffset
        this.monthOffset = monthOffset
        // The Calendars hold their own time, so changing them leaves the passed Dates, kept as
        // initialStart and initialEnd, as they were.
        val startCal = Calendar.getInstance(Locale.CHINESE)
        startCal.time = startDate
        this.startDate = startCal
        val endCal = Calendar.getInstance(Locale.CHINESE)
        endCal.time = endDate
        this.endDate = endCal
        this.isRange = true
        initialStart = startDate
        initialEnd = endDate
        // Called last, so every field above is set before it runs.
        initPopup()
    }

    /** Longest range in months from the start date, [monthOffset]; -1 leaves the range open. */
    val maxMonthSpan: Int?
        get() = monthOffset

    /** The same picker, with the argument names of the custom-range study report. */
    constructor(context: Context, initialStartDate: Date, initialEndDate: Date, listener: OnRangeSelectedListener?,
                maxSelectableDays: Int, earliestYear: Int) :
            this(context, initialStartDate, initialEndDate, listener, maxSelectableDays as Int?, earliestYear as Int?)

    override fun getLayoutId() = R.layout.dialog_class_study_report_date_picker

    override fun initViews(container: View?) {
        container?.findViewById<TextView>(R.id.tv_title)
        resetButton = container?.findViewById(R.id.tv_reset)
        confirmButton = container?.findViewById(R.id.tv_confirm)
        startView = container?.findViewById(R.id.view_start_time)
        endView = container?.findViewById(R.id.view_end_time)
        timePicker = container?.findViewById(R.id.weekly_time_picker)
        startView?.setSelected(true)
        updateStartLabel()
        updateEndLabel()
    }

    override fun initData() = refreshPickerOptions()

    override fun initListeners() {
        confirmButton?.setOnClickListener(DialogClickListener(this))
        setOnDismissListener(DialogDismissListener(this))
        startView?.setOnClickListener(ClickHandler(this))
        endView?.setOnClickListener(ClickDispatcher(this))
        timePicker?.setSelectedListener(ViewEventDispatcher(this))
        resetButton?.setOnClickListener(ActionClickListener(this))
    }

    /**
     * Range mode, with monthOffset -1 and yearOffset -1: an end date D gives bounds from one year
     * and one day before D to one day before D, and startDate is shown. With any other
     * monthOffset, the same window is measured back from today.
     */
    fun refreshPickerOptions() {
        val minDate: Calendar
        val maxDate: Calendar
        val selectedDate: Calendar
        if (isRange) {
            minDate = Calendar.getInstance(Locale.CHINESE)
            if (monthOffset != -1) {
                minDate.time = Date()
                minDate.add(Calendar.DATE, -1)
                minDate.add(Calendar.YEAR, yearOffset ?: -1)
            } else {
                minDate.time = endDate.time
                minDate.add(Calendar.DATE, -1)
                minDate.add(Calendar.YEAR, yearOffset ?: -1)
            }
            maxDate = Calendar.getInstance(Locale.CHINESE)
            if (monthOffset != -1) {
                maxDate.time = Date()
                maxDate.add(Calendar.DATE, -1)
            } else {
                maxDate.time = endDate.time
                maxDate.add(Calendar.DATE, -1)
            }
            selectedDate = Calendar.getInstance(Locale.CHINESE)
            selectedDate.time = startDate.time
        } else {
            // Single mode: the lower bound is the day after startDate. The upper bound is now, or
            // with monthOffset 3 it is the lower bound plus three months, cut back to now if that
            // is later.
            minDate = Calendar.getInstance(Locale.CHINESE)
            minDate.time = startDate.time
            minDate.add(Calendar.DATE, 1)
            maxDate = Calendar.getInstance(Locale.CHINESE)
            if (monthOffset == -1) {
                maxDate.time = Date()
            } else {
                maxDate.time = minDate.time
                maxDate.add(Calendar.MONTH, monthOffset ?: 5)
                if (maxDate.timeInMillis > Date().time) {
                    maxDate.time = Date()
                }
            }
            // The end date is shown when monthOffset is -1 or when it lies within both bounds;
            // otherwise the upper bound is shown.
            if (monthOffset == -1) {
                selectedDate = Calendar.getInstance(Locale.CHINESE)
                selectedDate.time = endDate.time
            } else if (minDate.timeInMillis <= endDate.timeInMillis && endDate.timeInMillis <= maxDate.timeInMillis) {
                selectedDate = Calendar.getInstance(Locale.CHINESE)
                selectedDate.time = endDate.time
            } else {
                selectedDate = Calendar.getInstance(Locale.CHINESE)
                selectedDate.time = maxDate.time
            }
        }
        val options = TimePickerOptions(2)
        options.startDate = minDate
        options.endDate = maxDate
        options.date = selectedDate
        // cyclic lets the wheels wrap from their last value back to their first.
        options.cyclic = true
        timePicker?.setOptions(options)
        // Only the end label is rewritten here; the start label keeps its text.
        updateEndLabel()
    }

    fun updateEndLabel() {
        // The label is the prefix followed by the date in the pattern yyyy年M月dd日.
        endView?.text = StringBuilder().append("结束：").append(DateFormatter.format(endDate.time, "yyyy年M月dd日")).toString()
    }

    fun updateStartLabel() {
        startView?.text = StringBuilder().append("开始：").append(DateFormatter.format(startDate.time, "yyyy年M月dd日")).toString()
    }
}
