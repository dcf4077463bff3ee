package com.telriro.teacher.view.customView

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import com.bigkoo.pickerview.configure.PickerOptions
import com.bigkoo.pickerview.listener.ISelectTimeCallback
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener
import com.bigkoo.pickerview.view.WheelTime
import java.text.ParseException
import java.util.Calendar
import java.util.Date

/**
 * 嵌在弹窗里的时间选择滚轮：[setOptions] 决定显示哪些滚轮、可选范围与初始时间，
 * 滚轮停下时通知 [setSelectedListener] 设置的监听。
 */
class TimePickerCustomView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    /** The wheels; rebuilt by each [setOptions]. */
    lateinit var wheelTime: WheelTime
        private set

    /** Told the confirmed time (see ActivityClickListener.confirmTime). */
    var callback: OnTimeConfirmedListener? = null

    private var selectedListener: OnTimeSelectChangeListener? = null

    /** Receives the time the user confirmed. */
    fun interface OnTimeConfirmedListener {
        fun onTimeSelected(date: Date?)
    }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        setOptions(PickerOptions(PickerOptions.TYPE_PICKER_TIME))
    }

    /**
     * Shows the wheels options.type asks for, limited to options.startDate..options.endDate, at
     * options.date (now when null).
     */
    fun setOptions(options: PickerOptions) {
        removeAllViews()
        wheelTime = WheelTime(this, options.type, Gravity.CENTER, TEXT_SIZE)
        wheelTime.setRangDate(options.startDate, options.endDate)
        val date = options.date ?: Calendar.getInstance()
        wheelTime.setPicker(
            date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH),
            date.get(Calendar.HOUR_OF_DAY), date.get(Calendar.MINUTE), date.get(Calendar.SECOND)
        )
        wheelTime.setCyclic(options.cyclic)
        bindSelectCallback()
    }

    /** Told the time shown each time a wheel comes to rest. */
    fun setSelectedListener(listener: OnTimeSelectChangeListener?) {
        selectedListener = listener
        bindSelectCallback()
    }

    /** The time the wheels show, or null when it cannot be read. */
    fun getSelectedDate(): Date? = try {
        WheelTime.dateFormat.parse(wheelTime.getTime())
    } catch (e: ParseException) {
        null
    }

    private fun bindSelectCallback() {
        val listener = selectedListener
        wheelTime.setSelectChangeCallback(if (listener == null) null else object : ISelectTimeCallback {
            override fun onTimeSelectChanged() {
                listener.onTimeSelectChanged(getSelectedDate())
            }
        })
    }

    companion object {
        private const val TEXT_SIZE = 18
    }
}
