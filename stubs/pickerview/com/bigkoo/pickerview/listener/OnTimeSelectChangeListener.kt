// Stand-in for Android-PickerView (com.bigkoo.pickerview, not served by any registry reachable here): time change callback.
package com.bigkoo.pickerview.listener

import java.util.Date

/**
 * Told the time a time picker shows each time one of its wheels comes to rest.
 */
interface OnTimeSelectChangeListener {
    fun onTimeSelectChanged(date: Date?)
}
