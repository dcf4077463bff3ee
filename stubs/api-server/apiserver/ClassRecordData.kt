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

    /** The students of each class (studentId, studentName, studentNo, studentSex), by classId. */
    val students = ConcurrentHashMap<String, MutableList<MutableMap<String, Any?>>>()

    /** The levels (terms) of each class ({iden, name}), the last one current, by classId. */
    val levels = ConcurrentHashMap<String, MutableList<MutableMap<String, Any?>>>()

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

    /** Uploaded file contents by storage key. */
    val uploads = ConcurrentHashMap<String, ByteArray>()

    /** The background picture of each class, by classId. */
    val backgrounds = ConcurrentHashMap<String, String>()

    /** The levels of a class; a class without any gets a first one. */
    fun levelsOf(classId: String): MutableList<MutableMap<String, Any?>> =
        levels.getOrPut(classId) { CopyOnWriteArrayList(listOf(mutableMapOf<String, Any?>("iden" to 1, "name" to "第一学期"))) }

    /** The current level of a class. */
    fun currentLevel(classId: String): Map<String, Any?> = levelsOf(classId).last()

    /** The student of a class with this id, or a row naming only the id. */
    fun student(classId: String, studentId: String): Map<String, Any?> =
        students[classId]?.firstOrNull { it["studentId"] == studentId } ?: mapOf("studentId" to studentId, "studentName" to "")
}
