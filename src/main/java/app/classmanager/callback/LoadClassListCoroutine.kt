/*
 * Filters the activity's student list by a keyword and shows the matches. It first shows a layout
 * loading state, runs the filter as an async job in the caller's scope, awaits it, and passes the
 * result to showStudents.
 */
package app.classmanager.callback

import app.util2.getValueOrDefault
import com.telriro.teacher.base.bean.LoadStatus
import com.telriro.teacher.ui.classManager.activity.ClassCanTransferOutStudentActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal class LoadClassListCoroutine(
    private val activity: ClassCanTransferOutStudentActivity,
    private val keyword: String
) {
    /**
     * Must be called from a coroutine. activity.students has to be non-null by then, because the
     * "!!" throws otherwise.
     */
    suspend fun load(scope: CoroutineScope) {
        activity.showLoadStatus(isShow = true, status = LoadStatus.LAYOUT)
        val filtered = scope.async {
            // The match is a case-sensitive substring test on className, teacherName or classNo,
            // and missing keys read as "". With keyword "A1", a student whose classNo is "A101"
            // matches. An empty keyword matches every student.
            activity.students!!.filter { student ->
                student.getValueOrDefault("className", "").contains(keyword) ||
                        student.getValueOrDefault("teacherName", "").contains(keyword) ||
                        student.getValueOrDefault("classNo", "").contains(keyword)
            }.toMutableList()
        }.await()
        activity.showStudents(filtered, true)
    }
}
