/*
 * Callback that receives the integer index of a clicked item.
 */
package app.callback

fun interface OnIndexClickListener {
    fun onClick(index: Int)
}
