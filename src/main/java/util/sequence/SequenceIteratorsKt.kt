/*
 * Returns the sequence's iterator after checking that the sequence and function are non-null, and
 * throws with the supplied names otherwise.
 */
package util.sequence

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Intrinsics
import kotlin.sequences.Sequence

fun <T> iterate(itemSequence: Sequence<T>?, itemName: String?, remappingFunction: Function1<*, *>?, itemName2: String?): Iterator<T> {
    Intrinsics.checkNotNullParameter(itemSequence, itemName)
    Intrinsics.checkNotNullParameter(remappingFunction, itemName2)
    return itemSequence!!.iterator()
}
