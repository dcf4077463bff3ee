/*
 * Shares one empty continuation array, exposed as a plain static field.
 */
package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.jvm.JvmField

internal object ContinuationArrays {
    @JvmField
    val EMPTY: Array<Continuation<Unit>> = arrayOf<Continuation<Unit>>()
}
