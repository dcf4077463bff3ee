/*
 * Callback reporting two non-null result strings together with an integer index.
 */
package app.callback

fun interface OnStringPairIntListener {
    fun onResult(value1: String, value2: String, index: Int)
}
