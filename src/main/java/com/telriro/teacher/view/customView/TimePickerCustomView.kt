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
 * 时间选择控件：年、月、日（及 [PickerOptions.type] 打开的时、分、秒）的滚轮并排显示。
 * [setOptions] 给出可选范围、初始时间和是否循环；每当滚轮停下，把所选时间告诉
 * [setSelectedListener] 设置的监听。
 */
class TimePickerCustomView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /** 确认所选时间时的回调 */
    interface OnTimeSelectListener {
        fun onTimeSelected(date: Date?)
    }

    var wheelTime: WheelTime = WheelTime(this, PickerOptions(PickerOptions.TYPE_PICKER_TIME).type, Gravity.CENTER, TEXT_SIZE)
        private set
    var callback: OnTimeSelectListener? = null
    private var selectedListener: OnTimeSelectChangeListener? = null

    init {
        orientation = HORIZONTAL
    }

    /** 按 options 重建滚轮：显示的轮、可选范围、初始时间（null 为现在）、是否循环 */
    fun setOptions(options: PickerOptions) {
        removeAllViews()
        wheelTime = WheelTime(this, options.type, Gravity.CENTER, TEXT_SIZE)
        wheelTime.setRangDate(options.startDate, options.endDate)
        val date = options.date ?: Calendar.getInstance()
        wheelTime.setPicker(
            date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH),
            date.get(Calendar.HOUR_OF_DAY), date.get(Calendar.MINUTE), date.get(Calendar.SECOND)
        )
        wheelTime.setLabels("年", "月", "日", "时", "分", "秒")
        wheelTime.setCyclic(options.cyclic)
        wheelTime.setSelectChangeCallback(object : ISelectTimeCallback {
            override fun onTimeSelectChanged() {
                try {
                    selectedListener?.onTimeSelectChanged(WheelTime.dateFormat.parse(wheelTime.getTime()))
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
            }
        })
    }

    fun setSelectedListener(listener: OnTimeSelectChangeListener?) {
        selectedListener = listener
    }

    companion object {
        private const val TEXT_SIZE = 18
    }
}
