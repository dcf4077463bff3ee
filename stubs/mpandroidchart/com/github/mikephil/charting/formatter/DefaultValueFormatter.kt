// Stand-in for MPAndroidChart (com.github.mikephil.charting, published on JitPack only): number labels.
package com.github.mikephil.charting.formatter

import java.text.DecimalFormat

/**
 * Writes a value with up to [digits] decimals and grouped thousands ("1,234.5").
 */
class DefaultValueFormatter(digits: Int) : ValueFormatter() {

    private val format = DecimalFormat("###,###,###,##0" + if (digits > 0) "." + "#".repeat(digits) else "")

    override fun getFormattedValue(value: Float): String = format.format(value.toDouble())
}
