package apiserver

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

/**
 * The class records area's data. Rows are the maps the app reads (field names as the app uses
 * them); each kind of row gets ids from one counter.
 */
class ClassRecordData {

    private val ids = AtomicInteger(1000)

    /** A new id for a row. */
    fun newId(): String = ids.incrementAndGet().toString()

    /** Lesson records, each with its "students" rows. */
    val lessons = CopyOnWriteArrayList<MutableMap<String, Any?>>()

    /** Exam records, each with its "students" rows (scores). */
    val exams = CopyOnWriteArrayList<MutableMap<String, Any?>>()

    /** Class album photos. */
    val photos = CopyOnWriteArrayList<MutableMap<String, Any?>>()

    /** Class files. */
    val files = CopyOnWriteArrayList<MutableMap<String, Any?>>()

    /** Make-up records of a student's absence or missing homework. */
    val makeUps = CopyOnWriteArrayList<MutableMap<String, Any?>>()

    /** The background picture of each class, by classId. */
    val backgrounds = ConcurrentHashMap<String, String>()

    /** The class's grade (level) now, {iden, name}, as records are filed under it. */
    fun currentLevel(store: ApiStore, classId: String): Map<String, Any?> {
        val item = store.classes.find { it.id == classId }
        return mapOf("iden" to (item?.levelIden ?: "0"), "name" to (item?.levelName ?: ""))
    }

    /** The levels the class's records were filed under, and the current one. */
    fun levelsOf(store: ApiStore, classId: String): List<Map<String, Any?>> =
        ((lessons + exams).filter { it["classId"] == classId }.map { mapOf("iden" to it["levelIden"], "name" to it["levelName"]) } +
            currentLevel(store, classId)).distinctBy { it["iden"].toString() }

    /** A student of the store as a record row (studentId, studentName, studentNo, studentSex). */
    fun student(store: ApiStore, studentId: String): Map<String, Any?> {
        val item = store.students.find { it.id == studentId }
        return mapOf(
            "studentId" to studentId, "studentName" to (item?.name ?: ""),
            "studentNo" to (item?.studentNo ?: ""), "studentSex" to (item?.sex ?: 0),
        )
    }
}
