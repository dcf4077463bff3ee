/*
 * Returns c's own iterator, so the iteration follows c's order without any transformation.
 */
package app.util

object IterableHelper {
    fun iterate(c: Iterable<*>, k: String, v: (Any?) -> Any?, tag: String): Iterator<*> {
        return c.iterator()
    }
}
