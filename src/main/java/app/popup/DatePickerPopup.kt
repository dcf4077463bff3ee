/*
 * Popup holding a date wheel whose range ends at the current moment and starts yearSpan years
 * earlier, opening on the date given to the constructor. The constructor copies that date into
 * startCalendar before calling initPopup, and initData later reads it to build the picker options.
 * Cancel, dismiss, wheel selection and confirm events each go to a separate listener object that
 * receives this popup. DateSelectListener is the type of the callback held in callback.
 */
package app.popup

import android.content.Context
import android.view.View
import android.widget.TextView
import app.dialog.DismissListener
import app.helpers.ActionClickListener
import app.filter.BasePopup
import app.presenter2.ClickHandler
import app.ui.listener.ViewEventDispatcher
import com.telriro.teacher.R
import com.telriro.teacher.view.customView.TimePickerCustomView
import com.bigkoo.pickerview.configure.PickerOptions
import java.util.Calendar
import java.util.Date
import java.util.Locale

class DatePickerPopup(
    context: Context,
    startDate: Date,
    var callback: DateSelectListener? = null,
    var popupTitle: String? = null,
    var yearSpan: Int? = -3
) : BasePopup(context) {
    override fun getLayoutId(): Int = R.layout.pop_date_picker

    var titleView: TextView? = null
    var confirmView: TextView? = null
    var cancelView: TextView? = null
    var timePicker: TimePickerCustomView? = null
    var startCalendar: Calendar = Calendar.getInstance(Locale.CHINESE)

    init {
        startCalendar.time = startDate
        initPopup()
    }

    override fun initViews(v: View?) {
        titleView = v?.findViewById(com.tencent.qcloud.tuikit.tuichat.R.id.tv_title)
        confirmView = v?.findViewById(R.id.tv_ok)
        cancelView = v?.findViewById(R.id.tv_cancel)
        timePicker = v?.findViewById(R.id.time_picker)
        popupTitle?.let {
            // An empty or null title leaves the layout's own title text unchanged.
            if (it.isNotEmpty()) {
                titleView?.setText(popupTitle)
            }
        }
    }

    override fun initData() {
        val endDate = Calendar.getInstance(Locale.CHINESE)
        endDate.time = Date()
        val startDate = Calendar.getInstance(Locale.CHINESE)
        startDate.time = endDate.time
        // A null yearSpan falls back to -3, so by default the earliest selectable date is three
        // years before now. The value is added to the year, so its sign decides the direction.
        startDate.add(Calendar.YEAR, yearSpan ?: -3)

        val options = PickerOptions(2)
        options.startDate = startDate
        options.endDate = endDate
        // The initial date is a new Calendar copied from startCalendar, so the picker never holds
        // the startCalendar instance itself.
        options.date = Calendar.getInstance(Locale.CHINESE).apply { time = startCalendar.time }
        options.cyclic = true
        timePicker?.setOptions(options)
    }

    override fun initListeners() {
        cancelView?.setOnClickListener(ClickHandler(this))
        setOnDismissListener(DismissListener(this))
        timePicker?.setSelectedListener(ViewEventDispatcher(this))
        confirmView?.setOnClickListener(ActionClickListener(this))
    }

    interface DateSelectListener {
        fun onDateSelected(selectedDate: Date)
    }
}
