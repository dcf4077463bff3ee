/*
 * Draws 27 index letters, A to Z and then #, stacked evenly down the view, and maps each touch's y
 * position to one of them. A touch updates the chosen index, the listener and the optional text
 * box together, then redraws so onDraw paints that letter blue. Lifting or cancelling the touch
 * clears the choice and hides the box.
 */
package com.telriro.teacher.view.customView.java

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

/**
 * 列表右侧的字母索引条：按住或滑过某个字母时，在 [setTextView] 给的文字框里放大显示该字母，
 * 并通知 [OnTouchingLetterChangedListener]。
 */
class SideBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : View(context, attrs) {

    /** 字母变化的监听。 */
    fun interface OnTouchingLetterChangedListener {
        fun onTouchingLetterChanged(letter: String)
    }

    private val letters = ('A'..'Z').map { it.toString() } + "#"
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.GRAY
        textAlign = Paint.Align.CENTER
    }
    /**
     * Index of the highlighted letter; -1 means none, and no letter index matches it.
     */
    private var choose = -1
    private var listener: OnTouchingLetterChangedListener? = null
    private var textDialog: TextView? = null

    /** 按住字母时显示该字母的文字框。 */
    fun setTextView(textView: TextView?) {
        textDialog = textView
    }

    fun setOnTouchingLetterChangedListener(listener: OnTouchingLetterChangedListener?) {
        this.listener = listener
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Each letter gets an equal slot. At 540 px tall a slot is 540 / 27 = 20 px, the text is
        // 14 px, and its baseline sits 4 px above the slot's bottom.
        val itemHeight = height.toFloat() / letters.size
        paint.textSize = itemHeight * 0.7f
        letters.forEachIndexed { index, letter ->
            paint.color = if (index == choose) Color.BLUE else Color.GRAY
            canvas.drawText(letter, width / 2f, itemHeight * (index + 1) - itemHeight * 0.2f, paint)
        }
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        val index = (event.y / height * letters.size).toInt()
        when (event.action) {
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                choose = -1
                textDialog?.visibility = INVISIBLE
            }
            else -> if (index != choose && index in letters.indices) {
                choose = index
                listener?.onTouchingLetterChanged(letters[index])
                textDialog?.text = letters[index]
                textDialog?.visibility = VISIBLE
            }
        }
        invalidate()
        // Consumes every event so the view keeps getting the move events of the same gesture.
        return true
    }
}
