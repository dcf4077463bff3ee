// Stand-in for Android-PickerView (com.bigkoo.pickerview, not served by any registry reachable here): picker settings.
package com.bigkoo.pickerview.configure

import java.util.Calendar

/**
 * Settings of a picker of kind [buildType] ([TYPE_PICKER_OPTIONS] or [TYPE_PICKER_TIME]).
 */
class PickerOptions(val buildType: Int) {

    /** Which time wheels are shown: year, month, day, hours, minutes, seconds. */
    @JvmField
    var type = booleanArrayOf(true, true, true, false, false, false)

    /** The time selected at first; null selects now. */
    @JvmField
    var date: Calendar? = null

    /** First and last selectable time; null leaves that end open (1900 to 2100). */
    @JvmField
    var startDate: Calendar? = null

    @JvmField
    var endDate: Calendar? = null

    /** Whether the wheels wrap around. */
    @JvmField
    var cyclic = false

    companion object {
        const val TYPE_PICKER_OPTIONS = 1
        const val TYPE_PICKER_TIME = 2
    }
}
