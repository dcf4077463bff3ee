/*
 * Listener that takes a keyword, a lexicon id and an integer status.
 */
package app.filter

interface OnInputConfirmListener {
    fun onConfirmed(keyword: String?, lexiconId: String?, status: Int)
}
