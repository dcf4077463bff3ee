// Stand-in for Android-PickerView (com.bigkoo.pickerview, not served by any registry reachable here): a list as wheel items.
package com.bigkoo.pickerview.adapter

import com.contrarywind.adapter.WheelAdapter

/**
 * Wheel items taken from [items], in order.
 */
class ArrayWheelAdapter<T>(private val items: List<T>) : WheelAdapter<T> {

    override fun getItemsCount(): Int = items.size

    /** The item at [index], or null when there is none. */
    @Suppress("UNCHECKED_CAST")
    override fun getItem(index: Int): T = items.getOrNull(index) as T

    override fun indexOf(o: T): Int = items.indexOf(o)
}
