/*
 * Wraps a WheelView that shows five rows, filled by setDataList through an ArrayWheelAdapter. The
 * wheel's selection callback is forwarded with the matching string to the listener set by
 * setOnSelectListener2 until release clears it. canScroll decides whether the frame swallows
 * touches before the wheel gets them.
 */
package com.telriro.teacher.view.customView

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import com.contrarywind.listener.OnItemSelectedListener
import com.contrarywind.view.WheelView

/**
 * 滚动选择器：一列文字（[setDataList]）在滚轮上滚动，停下时把所选的文字和序号告诉
 * [setOnSelectListener2] 设置的监听。
 */
class PickerView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    /** 选择结果：所选文字与它在列表中的序号 */
    interface OnSelectWithIndexListener {
        fun onSelect(view: View?, content: String?, index: Int)
    }

    private val wheelView = WheelView(context)
    /**
     * Kept alongside the adapter so that a selected index can be turned back into its string.
     */
    private var dataList: List<String> = emptyList()
    private var selectListener: OnSelectWithIndexListener? = null
    private var canScroll = true

    init {
        addView(wheelView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        wheelView.setItemsVisibleCount(5)
        wheelView.setOnItemSelectedListener(object : OnItemSelectedListener {
            override fun onItemSelected(index: Int) {
                // getOrNull passes null content when the index lies outside the current list, for
                // example after the list is replaced by a shorter one.
                selectListener?.onSelect(this@PickerView, dataList.getOrNull(index), index)
            }
        })
    }

    fun setDataList(list: List<String>) {
        dataList = list
        wheelView.setAdapter(ArrayWheelAdapter(list))
    }

    /** 选中第 index 项，不通知监听 */
    fun setSelected(index: Int) {
        wheelView.setCurrentItem(index)
    }

    /** false 时滚轮不响应触摸 */
    fun setCanScroll(canScroll: Boolean) {
        this.canScroll = canScroll
    }

    /** 是否首尾相接地循环滚动 */
    fun setCanScrollLoop(loop: Boolean) {
        wheelView.setCyclic(loop)
    }

    /** 滚轮停下时总带有滚动动画，此设置不改变什么 */
    fun setCanShowAnim(showAnim: Boolean) {
    }

    fun setOnSelectListener2(listener: OnSelectWithIndexListener?) {
        selectListener = listener
    }

    /** 弹窗关闭时调用，不再通知监听 */
    fun release() {
        selectListener = null
    }

    /**
     * When canScroll is false, every touch is intercepted here and consumed by onTouchEvent, so
     * the wheel never receives it; when it is true, FrameLayout's usual handling applies.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = !canScroll || super.onInterceptTouchEvent(ev)

    override fun onTouchEvent(event: MotionEvent): Boolean = !canScroll || super.onTouchEvent(event)
}
