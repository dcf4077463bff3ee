/*
 * Orders files by last-modified time, oldest first. Missing files report 0 and sort earliest.
 */
package app.export

import java.io.File
import java.util.Comparator

object FileModifiedComparator : Comparator<File> {
    override fun compare(o1: File, o2: File): Int {
        return o1.lastModified().compareTo(o2.lastModified())
    }
}
