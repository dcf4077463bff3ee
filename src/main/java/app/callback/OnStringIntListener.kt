/*
 * Callback reporting a result string, which may be null, alongside an integer index.
 */
package app.callback

fun interface OnStringIntListener {
    fun onResult(value: String?, index: Int)
}
