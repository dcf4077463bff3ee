// Stand-in for contrarywind WheelView (com.contrarywind, not served by any registry reachable here): a wheel's items.
package com.contrarywind.adapter

/**
 * The items a wheel shows.
 */
interface WheelAdapter<T> {

    /** Number of items. */
    fun getItemsCount(): Int

    /** The item at [index]; the wheel shows its toString(). */
    fun getItem(index: Int): T

    /** Index of [o], or -1. */
    fun indexOf(o: T): Int
}
