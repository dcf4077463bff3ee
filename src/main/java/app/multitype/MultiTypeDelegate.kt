package app.multitype

import android.util.SparseIntArray

abstract class MultiTypeDelegate<T>(
    var layouts: SparseIntArray = SparseIntArray()
) {

    /**
     * Returns the view type for the item at dataPosition within data.
     */
    abstract fun getItemType(data: List<T>, dataPosition: Int): Int
}
