/*
 * Callback that receives the string value tied to a click.
 */
package app.callback

fun interface OnStringClickListener {
    fun onClick(value: String)
}
