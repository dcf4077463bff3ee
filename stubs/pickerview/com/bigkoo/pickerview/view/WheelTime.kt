// Stand-in for Android-PickerView (com.bigkoo.pickerview, not served by any registry reachable here): the wheels of a time picker.
package com.bigkoo.pickerview.view

import android.view.View
import android.widget.LinearLayout
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import com.bigkoo.pickerview.listener.ISelectTimeCallback
import com.contrarywind.listener.OnItemSelectedListener
import com.contrarywind.view.WheelView
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * Six wheels (year, month, day, hours, minutes, seconds) side by side in [view]; [type] says which
 * are shown. Years, months and days offered stay inside the range of [setRangDate]: a year at an
 * end of the range offers only its months inside it, and so on; the days follow the month's
 * length. [getTime] gives the time the wheels show.
 */
class WheelTime(view: LinearLayout, type: BooleanArray, gravity: Int, textSize: Int) {

    private val wheels = List(6) { WheelView(view.context) }
    private val items = Array(6) { emptyList<Int>() }
    private var callback: ISelectTimeCallback? = null

    private var start: Calendar = Calendar.getInstance().apply { set(DEFAULT_START_YEAR, Calendar.JANUARY, 1) }
    private var end: Calendar = Calendar.getInstance().apply { set(DEFAULT_END_YEAR, Calendar.DECEMBER, 31) }

    init {
        wheels.forEachIndexed { wheelIndex, wheel ->
            wheel.setGravity(gravity)
            wheel.setTextSize(textSize.toFloat())
            wheel.visibility = if (type.getOrElse(wheelIndex) { false }) View.VISIBLE else View.GONE
            wheel.setOnItemSelectedListener(object : OnItemSelectedListener {
                override fun onItemSelected(index: Int) {
                    refreshFrom(wheelIndex + 1)
                    callback?.onTimeSelectChanged()
                }
            })
            view.addView(wheel, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        }
        items[HOUR] = (0..23).toList()
        items[MINUTE] = (0..59).toList()
        items[SECOND] = (0..59).toList()
        for (i in HOUR..SECOND) wheels[i].setAdapter(ArrayWheelAdapter(items[i]))
    }

    /** First and last selectable day; null leaves that end as it was (1900-01-01 to 2100-12-31 at first). */
    fun setRangDate(startDate: Calendar?, endDate: Calendar?) {
        if (startDate != null) start = startDate.clone() as Calendar
        if (endDate != null) end = endDate.clone() as Calendar
    }

    /** Shows the time given by [year], [month] (0 to 11), [day], [h], [m] and [s], kept inside the range. */
    fun setPicker(year: Int, month: Int, day: Int, h: Int, m: Int, s: Int) {
        items[YEAR] = (start.get(Calendar.YEAR)..end.get(Calendar.YEAR)).toList()
        wheels[YEAR].setAdapter(ArrayWheelAdapter(items[YEAR]))
        select(YEAR, year)
        refreshFrom(MONTH, month + 1)
        refreshFrom(DAY, day)
        select(HOUR, h)
        select(MINUTE, m)
        select(SECOND, s)
    }

    /** Whether the wheels wrap around. */
    fun setCyclic(cyclic: Boolean) {
        wheels.forEach { it.setCyclic(cyclic) }
    }

    /** Text after the numbers of each wheel; null leaves a wheel without one. */
    fun setLabels(year: String?, month: String?, day: String?, hours: String?, minutes: String?, seconds: String?) {
        listOf(year, month, day, hours, minutes, seconds).forEachIndexed { i, label -> wheels[i].setLabel(label) }
    }

    fun setSelectChangeCallback(callback: ISelectTimeCallback?) {
        this.callback = callback
    }

    /** The time the wheels show, as "yyyy-MM-dd HH:mm:ss" (read it with [dateFormat]). */
    fun getTime(): String =
        String.format("%04d-%02d-%02d %02d:%02d:%02d", value(YEAR), value(MONTH), value(DAY), value(HOUR), value(MINUTE), value(SECOND))

    private fun value(wheel: Int): Int = items[wheel].getOrElse(wheels[wheel].getCurrentItem()) { 0 }

    private fun select(wheel: Int, value: Int) {
        val list = items[wheel]
        if (list.isEmpty()) return
        wheels[wheel].setCurrentItem(list.indexOf(value.coerceIn(list.first(), list.last())))
    }

    /**
     * Rebuilds the month and/or day wheel, from wheel [from] on, after the wheel before it
     * changed, keeping [keep] (or the value shown so far) when it is still offered.
     */
    private fun refreshFrom(from: Int, keep: Int? = null) {
        if (from > DAY) return
        val year = value(YEAR)
        val atStart = year == start.get(Calendar.YEAR)
        val atEnd = year == end.get(Calendar.YEAR)
        if (from == MONTH) {
            val old = keep ?: value(MONTH)
            items[MONTH] = ((if (atStart) start.get(Calendar.MONTH) + 1 else 1)..(if (atEnd) end.get(Calendar.MONTH) + 1 else 12)).toList()
            wheels[MONTH].setAdapter(ArrayWheelAdapter(items[MONTH]))
            select(MONTH, old)
            if (keep == null) refreshFrom(DAY)
            return
        }
        val month = value(MONTH)
        val old = keep ?: value(DAY)
        val length = Calendar.getInstance().apply { set(year, month - 1, 1) }.getActualMaximum(Calendar.DAY_OF_MONTH)
        val first = if (atStart && month == start.get(Calendar.MONTH) + 1) start.get(Calendar.DAY_OF_MONTH) else 1
        val last = if (atEnd && month == end.get(Calendar.MONTH) + 1) end.get(Calendar.DAY_OF_MONTH) else length
        items[DAY] = (first..last).toList()
        wheels[DAY].setAdapter(ArrayWheelAdapter(items[DAY]))
        select(DAY, old)
    }

    companion object {
        private const val YEAR = 0
        private const val MONTH = 1
        private const val DAY = 2
        private const val HOUR = 3
        private const val MINUTE = 4
        private const val SECOND = 5
        private const val DEFAULT_START_YEAR = 1900
        private const val DEFAULT_END_YEAR = 2100

        /** Reads the text of [getTime]. */
        @JvmField
        var dateFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    }
}
