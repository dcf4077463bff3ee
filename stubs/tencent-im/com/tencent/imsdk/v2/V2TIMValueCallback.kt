// Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): the result callback of an operation that returns a value.
package com.tencent.imsdk.v2

/**
 * Told once with the value an operation returned, or why it failed. [T] is only taken in, so a
 * callback for a wider type (a nullable one, or a List where the SDK hands a MutableList) is
 * accepted too.
 */
interface V2TIMValueCallback<in T> {
    /** The operation succeeded with [t]. */
    fun onSuccess(t: T)

    /** The operation failed with [code] and a readable [desc]. */
    fun onError(code: Int, desc: String?)
}
