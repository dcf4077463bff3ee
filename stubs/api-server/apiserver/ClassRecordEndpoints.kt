package apiserver

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The class records area: lesson records, exam records, the class album, class files, the term
 * summary, a student's attendance, homework and exam records, make-up records and
 * record exports (files are uploaded through file/upload and served by the file server). An
 * unknown or expired token gives "0003".
 */
object ClassRecordEndpoints {

    private const val PAGE_SIZE = 20

    fun register(server: ApiServer) {
        val store = server.store
        val data = store.classRecords

        /** Registers [path] for signed-in requests: [handle] runs only for a known token. */
        fun signedIn(path: String, handle: (Map<String, Any?>) -> Reply) {
            server.register(path) { request ->
                if (store.accountOf(request["token"]?.toString()) == null) {
                    Reply.fail("0003", "登录已过期，请重新登录")
                } else {
                    handle(request)
                }
            }
        }

        // Lesson records

        signedIn("classRecord/addClassRecord") { request ->
            val classId = text(request, "classId")
            val level = data.currentLevel(store, classId)
            val rows = rowList(request).map { row ->
                val studentId = text(row, "studentId")
                data.student(store, studentId).toMutableMap().apply {
                    put("attendanceIden", int(row, "attendanceIden", 0))
                    put("remark", row["remark"]?.toString().orEmpty())
                    put("workIden", int(row, "workIden", 1))
                    put("workScore", row["score"]?.toString() ?: "0")
                }
            }
            val lesson = mutableMapOf<String, Any?>(
                "classRecordId" to data.newId(),
                "classId" to classId,
                "levelIden" to level["iden"],
                "levelName" to level["name"],
                "recordDate" to day(text(request, "recordDate")),
                "beginTime" to text(request, "beginTime"),
                "endTime" to text(request, "endTime"),
                "classHours" to text(request, "classHours"),
                "courseContent" to text(request, "courseContent"),
                "workIden" to int(request, "workIden", 1),
                "studentCount" to rows.size,
                "actualStudentConte" to rows.count { int(it, "attendanceIden", 0) == 0 },
                "students" to rows,
            )
            data.lessons.add(lesson)
            Reply.ok(msg = "上课记录添加成功")
        }

        signedIn("classRecord/selectClassRecords") { request ->
            Reply.ok(forLevel(data.lessons, request).map { it - "students" })
        }

        signedIn("classRecord/selectClassRecordDetail") { request ->
            val lesson = data.lessons.firstOrNull { it["classRecordId"] == text(request, "classRecordId") }
            if (lesson == null) Reply.fail("0001", "记录不存在") else Reply.ok(lesson)
        }

        // Exam records

        signedIn("classRecord/addExamRecord") { request ->
            val classId = text(request, "classId")
            val level = data.currentLevel(store, classId)
            val rows = rowList(request).map { row ->
                data.student(store, text(row, "studentId")).toMutableMap().apply { put("score", row["score"]?.toString() ?: "0") }
            }
            val scores = rows.map { it["score"].toString().toDoubleOrNull() ?: 0.0 }
            val taken = scores.filter { it > 0.0 }
            data.exams.add(
                mutableMapOf(
                    "examRecordId" to data.newId(),
                    "classId" to classId,
                    "levelIden" to level["iden"],
                    "levelName" to level["name"],
                    "examDate" to day(text(request, "examDate")),
                    "examTime" to text(request, "examTime"),
                    "paperScore" to text(request, "paperScore"),
                    "examType" to int(request, "examType", 2),
                    "paperPath" to request["paperPath"]?.toString().orEmpty(),
                    "voicePath" to request["voicePath"]?.toString().orEmpty(),
                    "avgScore" to average(scores),
                    "actualAvgScore" to average(taken),
                    "students" to rows,
                )
            )
            Reply.ok(msg = "考试记录添加成功")
        }

        signedIn("classRecord/selectClassExamRecords") { request ->
            Reply.ok(forLevel(data.exams, request).map { it - "students" })
        }

        signedIn("classRecord/selectClassExamDetail") { request ->
            val exam = data.exams.firstOrNull { it["examRecordId"] == text(request, "examRecordId") }
            if (exam == null) Reply.fail("0001", "记录不存在") else Reply.ok(exam)
        }

        // Class album

        signedIn("class/selectClassPhotos") { request ->
            page(data.photos.filter { it["classId"] == text(request, "classId") }.sortedByDescending { it["createTime"] as Long }, request)
        }

        signedIn("class/addClassPhoto") { request ->
            val classId = text(request, "classId")
            val added = list(request).map { path ->
                mutableMapOf<String, Any?>(
                    "photoId" to data.newId(), "classId" to classId, "photoPath" to path.toString(),
                    "remark" to "", "createTime" to System.currentTimeMillis(),
                )
            }
            data.photos.addAll(added)
            Reply.ok(added)
        }

        signedIn("class/addPhotoRemark") { request ->
            val photo = data.photos.firstOrNull { it["photoId"] == text(request, "photoId") }
            photo?.put("remark", text(request, "remark"))
            if (photo == null) Reply.fail("0001", "相片不存在") else Reply.ok(msg = "备注添加成功")
        }

        signedIn("class/delClassPhoto") { request ->
            val removed = data.photos.removeIf { it["photoId"] == text(request, "photoId") }
            if (removed) Reply.ok(msg = "相片删除成功") else Reply.fail("0001", "相片不存在")
        }

        signedIn("class/setClassBgImage") { request ->
            val photo = data.photos.firstOrNull { it["photoId"] == text(request, "photoId") }
            if (photo == null) {
                Reply.fail("0001", "相片不存在")
            } else {
                data.backgrounds[text(request, "classId")] = photo["photoPath"].toString()
                Reply.ok(mapOf("bgImage" to photo["photoPath"]))
            }
        }

        // Class files

        signedIn("class/selectClassFile") { request ->
            val name = request["name"]?.toString().orEmpty()
            page(data.files.filter {
                it["classId"] == text(request, "classId") &&
                    (name.isEmpty() || it["fileName"].toString().contains(name) || it["fileRemark"].toString().contains(name))
            }.sortedByDescending { it["updateTime"] as Long }, request)
        }

        signedIn("class/batchAddClassFile") { request ->
            val classId = text(request, "classId")
            rowList(request).forEach { row ->
                val path = text(row, "path")
                val name = text(row, "name")
                data.files.add(
                    mutableMapOf(
                        "fileId" to data.newId(), "classId" to classId, "fileName" to name.substringBeforeLast('.'),
                        "fileSuffix" to path.substringAfterLast('.', ""), "filePath" to path, "fileMd5" to text(row, "md5"),
                        "fileSize" to (store.media[path]?.size ?: 0),
                        "fileRemark" to text(row, "remark"), "updateTime" to System.currentTimeMillis(),
                    )
                )
            }
            Reply.ok(msg = "文件上传成功")
        }

        signedIn("class/updateClassFileRemark") { request ->
            val file = data.files.firstOrNull { it["fileId"] == text(request, "fileId") }
            file?.put("fileRemark", text(request, "remark"))
            file?.put("updateTime", System.currentTimeMillis())
            if (file == null) Reply.fail("0001", "文件不存在") else Reply.ok(msg = "文件备注信息更新成功")
        }

        signedIn("class/delClassFile") { request ->
            val removed = data.files.removeIf { it["fileId"] == text(request, "fileId") }
            if (removed) Reply.ok(msg = "文件已移除") else Reply.fail("0001", "文件不存在")
        }

        // Term summary

        signedIn("classRecord/selectLevelsByClassId") { request ->
            Reply.ok(data.levelsOf(store, text(request, "classId")))
        }

        signedIn("classRecord/classSummary") { request ->
            val classId = text(request, "classId")
            val lessons = inPeriod(data.lessons, request)
            val exams = inPeriod(data.exams, request)
            val rows = store.students.filter { it.classId == classId }.map { data.student(store, it.id) }.map { student ->
                val id = student["studentId"]
                val own = lessons.flatMap { rowsOf(it) }.filter { it["studentId"] == id }
                val examCount = exams.flatMap { rowsOf(it) }.count { it["studentId"] == id }
                student + mapOf(
                    "attendanceSummary" to "出勤${own.count { int(it, "attendanceIden", 0) == 0 }}次，缺勤${own.count { int(it, "attendanceIden", 0) != 0 }}次",
                    "workSummary" to "完成作业${own.count { int(it, "workIden", 1) == 0 }}次",
                    "examSummary" to "参加考试${examCount}次",
                )
            }
            Reply("0000", "成功", rows, mapOf(
                "recordCount" to lessons.size.toString(),
                "classHours" to lessons.sumOf { it["classHours"].toString().toIntOrNull() ?: 0 }.toString(),
                "workCount" to lessons.count { int(it, "workIden", 1) == 0 }.toString(),
                "examCount" to exams.size.toString(),
            ))
        }

        // A student's records

        signedIn("classRecord/selectStudentAttendances") { request ->
            val rows = studentRows(data.lessons, request)
            Reply("0000", "成功", rows, mapOf("absenteeismCount" to rows.count { int(it, "attendanceIden", 0) != 0 }))
        }

        signedIn("classRecord/selectStudentWorks") { request ->
            val rows = studentRows(data.lessons.filter { int(it, "workIden", 1) == 0 }, request)
            Reply("0000", "成功", rows, mapOf("lackWorkCount" to rows.count { int(it, "workIden", 1) != 0 }))
        }

        signedIn("classRecord/selectStudentExams") { request ->
            Reply.ok(studentRows(data.exams, request))
        }

        // Make-up records

        signedIn("classRecord/additionalRecord") { request ->
            val classId = text(request, "classId")
            val studentId = text(request, "studentId")
            rowList(request).forEach { row ->
                data.makeUps.add(data.student(store, studentId).toMutableMap().apply {
                    putAll(row)
                    put("recordDate", day(text(row, "recordDate")))
                    put("levelName", data.levelsOf(store, classId).find { it["iden"].toString() == text(row, "levelIden") }?.get("name"))
                    put("classId", classId)
                    put("additionalRecordId", data.newId())
                    put("createTime", System.currentTimeMillis())
                })
            }
            Reply.ok(msg = "补录成功")
        }

        signedIn("classRecord/selectAdditionalRecord") { request ->
            val studentId = request["studentId"]?.toString()
            val rows = data.makeUps.filter {
                it["classId"] == text(request, "classId") && (studentId == null || it["studentId"] == studentId)
            }.sortedByDescending { it["createTime"] as Long }
            // A student's records one by one; for the class, one row per student with the count.
            page(if (studentId != null) rows else rows.groupBy { it["studentId"] }.map { (id, own) ->
                data.student(store, id.toString()) + ("recordCount" to own.size.toString())
            }, request)
        }

        // Export: the chosen records as a CSV file

        signedIn("classRecord/exportRecord") { request ->
            val ids = list(request).map { it.toString() }.toSet()
            val studentId = request["studentId"]?.toString()
            val rows: List<Map<String, Any?>> = when (int(request, "type", 1)) {
                3 -> data.exams.filter { it["examRecordId"] in ids || (studentId != null && rowsOf(it).any { s -> s["studentId"] == studentId }) }
                else -> data.lessons.filter { it["classRecordId"] in ids || (studentId != null && rowsOf(it).any { s -> s["studentId"] == studentId }) }
            }
            val csv = StringBuilder()
            rows.forEach { row -> csv.append(row.filterKeys { it != "students" }.values.joinToString(",")).append('\n') }
            Reply.file(csv.toString().toByteArray(Charsets.UTF_8))
        }
    }

    private fun text(map: Map<*, *>, key: String): String = map[key]?.toString().orEmpty()

    private fun int(map: Map<*, *>, key: String, def: Int): Int = map[key]?.toString()?.toDoubleOrNull()?.toInt() ?: def

    private fun list(request: Map<String, Any?>): List<Any?> = request["list"] as? List<Any?> ?: emptyList()

    /** The rows of the request's "list". */
    @Suppress("UNCHECKED_CAST")
    private fun rowList(request: Map<String, Any?>): List<Map<String, Any?>> = list(request).mapNotNull { it as? Map<String, Any?> }

    @Suppress("UNCHECKED_CAST")
    private fun rowsOf(record: Map<String, Any?>): List<Map<String, Any?>> = record["students"] as? List<Map<String, Any?>> ?: emptyList()

    /** A "yyyy-MM-dd" day as epoch milliseconds (0 when unreadable). */
    private fun day(text: String): Long = try {
        SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(text)?.time ?: 0L
    } catch (e: Exception) {
        0L
    }

    private fun average(scores: List<Double>): String = if (scores.isEmpty()) "0.0" else String.format(Locale.CHINA, "%.1f", scores.average())

    /** The class's records, newest first, of the requested level (all levels without one). */
    private fun forLevel(records: List<Map<String, Any?>>, request: Map<String, Any?>): List<Map<String, Any?>> {
        val level = request["levelIden"]?.toString()?.toDoubleOrNull()?.toInt()
        return records.filter {
            it["classId"] == text(request, "classId") && (level == null || int(it, "levelIden", -1) == level)
        }.sortedByDescending { it["recordDate"] as? Long ?: it["examDate"] as? Long ?: 0L }
    }

    /** The class's records of a level, or between beginTime and endTime ("yyyy-MM-dd") when given. */
    private fun inPeriod(records: List<Map<String, Any?>>, request: Map<String, Any?>): List<Map<String, Any?>> {
        val begin = request["beginTime"]?.toString() ?: return forLevel(records, request)
        val from = day(begin)
        val to = request["endTime"]?.toString()?.let { day(it) + 24L * 60 * 60 * 1000 } ?: Long.MAX_VALUE
        return records.filter {
            val at = it["recordDate"] as? Long ?: it["examDate"] as? Long ?: 0L
            it["classId"] == text(request, "classId") && at in from until to
        }
    }

    /** One student's rows of the class's records of a level, each with its record's own fields. */
    private fun studentRows(records: List<Map<String, Any?>>, request: Map<String, Any?>): List<Map<String, Any?>> {
        val studentId = text(request, "studentId")
        return forLevel(records, request).mapNotNull { record ->
            rowsOf(record).firstOrNull { it["studentId"] == studentId }?.let { (record - "students") + it }
        }
    }

    /** One page of [rows] as the app asks for it (page from 1, pageSize), with the row count as "total". */
    private fun page(rows: List<Map<String, Any?>>, request: Map<String, Any?>): Reply {
        val page = int(request, "page", 1).coerceAtLeast(1)
        val size = int(request, "pageSize", PAGE_SIZE).coerceAtLeast(1)
        return Reply("0000", "成功", rows.drop((page - 1) * size).take(size), mapOf("total" to rows.size))
    }
}
