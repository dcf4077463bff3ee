// Stand-in for Android-PickerView (com.bigkoo.pickerview, not served by any registry reachable here): wheel change callback.
package com.bigkoo.pickerview.listener

/**
 * Told that one of the wheels of a [com.bigkoo.pickerview.view.WheelTime] came to rest; read the
 * time with getTime().
 */
interface ISelectTimeCallback {
    fun onTimeSelectChanged()
}
