/*
 * Popup for picking a start and an end time of day with one shared pair of hour and minute wheels.
 * selectingStart decides which of the two times the wheels show. populateWheels fills 24 hour
 * labels and 60 minute labels and positions the wheels on either the start or the end values,
 * while updateStartText and updateEndText render both times in the two tabs. Taps on the tabs,
 * cancel, confirm, the two wheels and dismissal are each routed to a separate listener object
 * holding this popup. TimeRangeListener is the callback type that receives the four final numbers.
 */
package app.popup

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import app.action.DialogAction
import app.dialog.ClickListener
import app.dialog.ViewEventListener
import app.helpers.ActionClickListener
import app.filter.BasePopup
import app.presenter2.ClickDispatcher
import app.select.ItemSelectListener
import app.util2.formatWithSuffix
import com.contrarywind.view.WheelView
import com.telriro.teacher.R
import com.telriro.teacher.base.MyApplication
import com.telriro.teacher.view.customView.RTextView
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import java.util.Locale

class TimeRangePopup(
    context: Context,
    var startHour: Int,
    var startMinute: Int,
    var endHour: Int,
    var endMinute: Int,
    var callback: TimeRangeListener?
) : BasePopup(context) {
    override fun getLayoutId(): Int = R.layout.pop_time_range

    var hourWheel: WheelView? = null
    var minuteWheel: WheelView? = null
    var confirmView: TextView? = null
    var cancelView: TextView? = null
    var startTimeView: RTextView? = null
    var endTimeView: RTextView? = null
    /**
     * True while the start tab is active. initViews marks the start tab selected to match this
     * initial value.
     */
    var selectingStart = true

    init {
        this.initPopup()
    }

    override fun initViews(contentView: View?) {
        val titleView: TextView? = contentView?.findViewById(com.tencent.qcloud.tuikit.tuichat.R.id.tv_title)
        confirmView = contentView?.findViewById(R.id.tv_ok)
        cancelView = contentView?.findViewById(R.id.tv_cancel)
        startTimeView = contentView?.findViewById(R.id.rtv_start_time)
        endTimeView = contentView?.findViewById(R.id.rtv_end_time)
        hourWheel = contentView?.findViewById(R.id.wheel_hour)
        minuteWheel = contentView?.findViewById(R.id.wheel_minute)
        configureWheel(hourWheel)
        configureWheel(minuteWheel)
        startTimeView?.setSelected(true)
        updateStartText()
        updateEndText()
    }

    override fun initData() {
        populateWheels()
    }

    override fun initListeners() {
        cancelView?.setOnClickListener(ClickListener(this))
        setOnDismissListener(TimeRangeDismissHandler(this))
        startTimeView?.setOnClickListener(ClickDispatcher(this))
        endTimeView?.setOnClickListener(DialogAction(this))
        confirmView?.setOnClickListener(ActionClickListener(this))
        hourWheel?.setOnItemSelectedListener(ViewEventListener(this))
        minuteWheel?.setOnItemSelectedListener(ItemSelectListener(this))
    }

    /**
     * Both wheels get identical styling. Cyclic scrolling lets the hour wheel wrap from 23 back to
     * 0 and the minute wheel from 59 back to 0.
     */
    fun configureWheel(wheelView: WheelView?) {
        wheelView?.setIsOptions(true)
        wheelView?.setTextSize(18.0f)
        wheelView?.setTextColorOut(-5723992)
        wheelView?.setDividerColor(-2763307)
        wheelView?.setLineSpacingMultiplier(1.6f)
        wheelView?.setTypeface(Typeface.MONOSPACE)
        wheelView?.setDividerType(WheelView.DividerType.FILL)
        wheelView?.setGravity(17)
        wheelView?.setAlphaGradient(true)
        wheelView?.isCenterLabel(false)
        wheelView?.setTextColorCenter(MyApplication.getAppContext().getResources().getColor(R.color.color_primary))
        wheelView?.setItemsVisibleCount(7)
        wheelView?.setCyclic(true)
    }

    fun populateWheels() {
        val hourItems = ArrayList<String>()
        // Labels are added in ascending order from 0, so a wheel index equals the hour or minute
        // it shows. For example, index 9 is the label built from 9.
        for (hour in 0..23) {
            hourItems.add(formatWithSuffix(hour, "时"))
        }
        val minuteItems = ArrayList<String>()
        for (minute in 0..59) {
            minuteItems.add(formatWithSuffix(minute, "分"))
        }
        hourWheel?.setAdapter(ArrayWheelAdapter(hourItems))
        minuteWheel?.setAdapter(ArrayWheelAdapter(minuteItems))

        // Because index equals value, the stored numbers go straight to setCurrentItem. startHour
        // 8 and startMinute 30 put the wheels on the labels built from 8 and 30.
        if (selectingStart) {
            hourWheel?.setCurrentItem(startHour)
            minuteWheel?.setCurrentItem(startMinute)
        } else {
            hourWheel?.setCurrentItem(endHour)
            minuteWheel?.setCurrentItem(endMinute)
        }
    }

    fun updateStartText() {
        // %02d pads to two digits, so startHour 8 and startMinute 5 display as "开始：08:05".
        // Locale.CHINA fixes the digit formatting.
        startTimeView?.setText(String.format(Locale.CHINA, "开始：%02d:%02d", startHour, startMinute))
    }

    fun updateEndText() {
        endTimeView?.setText(String.format(Locale.CHINA, "结束：%02d:%02d", endHour, endMinute))
    }

    interface TimeRangeListener {
        fun onRangeSelected(startHour: Int, startMinute: Int, endHour: Int, endMinute: Int)
    }
}
