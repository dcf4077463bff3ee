package com.telriro.teacher.view.customView.java

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * Volume meter shown beside the record button: a row of vertical bars, as many of them lit as the
 * volume level (0 to 100) reaches. Bars grow taller from left to right.
 */
class VolumeProgressView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val barCount = 10
    private val litPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#F0144F") }
    private val dimPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#DDDDDD") }

    /** The level last given to [setVolume]. */
    var volume = 0
        private set

    /** Lights the bars for [level] (0 to 100; values outside are clamped) and redraws. */
    fun setVolume(level: Int) {
        volume = level.coerceIn(0, 100)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val slot = width.toFloat() / barCount
        val barWidth = slot / 2
        val lit = (volume * barCount + 99) / 100
        for (i in 0 until barCount) {
            val barHeight = height * (i + 1f) / barCount
            val left = i * slot + (slot - barWidth) / 2
            val top = (height - barHeight) / 2
            canvas.drawRect(left, top, left + barWidth, top + barHeight, if (i < lit) litPaint else dimPaint)
        }
    }
}
