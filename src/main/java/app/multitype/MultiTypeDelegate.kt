/*
 * Base multi-type delegate whose layout map defaults to a new SparseIntArray; subclasses choose
 * each item's type.
 */
package app.multitype

import android.util.SparseIntArray
import com.chad.library.adapter.base.delegate.BaseMultiTypeDelegate

abstract class MultiTypeDelegate<T>(
    var layouts: SparseIntArray = SparseIntArray()
) : BaseMultiTypeDelegate<T>(layouts) {

    abstract override fun getItemType(data: List<T>, dataPosition: Int): Int
}
