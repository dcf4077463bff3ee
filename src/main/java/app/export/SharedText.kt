/*
 * Holds a single mutable text value shared across the process.
 */
package app.export

object SharedText {
    var text: String = ""
}
