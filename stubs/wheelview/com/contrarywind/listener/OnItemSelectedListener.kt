// Stand-in for contrarywind WheelView (com.contrarywind, not served by any registry reachable here): selection callback.
package com.contrarywind.listener

/**
 * Told the index of the item a wheel settled on after the user scrolled it.
 */
interface OnItemSelectedListener {
    fun onItemSelected(index: Int)
}
