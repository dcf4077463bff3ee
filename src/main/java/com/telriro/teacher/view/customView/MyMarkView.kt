package com.telriro.teacher.view.customView

import android.content.Context
import android.widget.TextView
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF
import com.telriro.teacher.R
import java.util.Locale

/**
 * 学情报告折线图的数值标记：点选一个点时，在它上方的卡片（markerCard）里显示该点的数值。
 */
class MyMarkView(context: Context?) : MarkerView(context!!, R.layout.layout_chart_marker) {

    /** true shows the value as a whole number (time, count); false as a percentage with one decimal. */
    var showFormatted = true

    /** Background drawable of the card, set by the chart's owner; -1 keeps the layout's. */
    var backgroundRes = -1

    private val valueView: TextView = findViewById(R.id.tv_marker_value)

    override fun refreshContent(e: Entry?, highlight: Highlight?) {
        val value = e?.y ?: 0f
        valueView.text = if (showFormatted) value.toInt().toString() else String.format(Locale.CHINA, "%.1f%%", value)
        super.refreshContent(e, highlight)
    }

    /** Centred above the point. */
    override fun getOffset(): MPPointF = MPPointF(-(width / 2f), -height.toFloat())
}
