// Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): the result callback of an operation that returns nothing.
package com.tencent.imsdk.v2

/**
 * Told once whether an operation succeeded.
 */
interface V2TIMCallback {
    /** The operation succeeded. */
    fun onSuccess()

    /** The operation failed with [code] and a readable [desc]. */
    fun onError(code: Int, desc: String?)
}
