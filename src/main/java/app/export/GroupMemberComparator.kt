/*
 * Orders GroupMemberModel items by their fourth component: "@" comes before everything, "#" after
 * everything, and other values follow string order. Items that are not GroupMemberModel all
 * compare equal.
 */
package app.export

import com.telriro.teacher.base.bean.GroupMemberModel
import java.util.Comparator

class GroupMemberComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        var result = 0
        if (o1 is GroupMemberModel) {
            val sortLetters1 = o1.component4()
            val sortLetters2 = (o2 as GroupMemberModel).component4()
            result = when {
                sortLetters1 == sortLetters2 -> 0
                ("@" == sortLetters1 || "#" == sortLetters2) -> -1
                ("#" == sortLetters1 || "@" == sortLetters2) -> 1
                else -> sortLetters1?.compareTo(sortLetters2 ?: "-1") ?: 0
            }
        }
        return result
    }
}
