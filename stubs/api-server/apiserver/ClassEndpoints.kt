package apiserver

import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Calendar
import java.util.Locale
import java.util.UUID

/**
 * Classes and students: a teacher's classes (create, list, home, disband), their students (add,
 * edit, details and attachments, drop out), comments, study reports, transfers between classes and
 * file upload. An unknown or expired token gives "0003"; refusals give "0001".
 */
object ClassEndpoints {

    /** School stages: id, name and number of grades. */
    private val classTypes = listOf(Triple(1, "小学", 6), Triple(2, "初中", 3), Triple(3, "高中", 3))

    private val gradeNames = listOf("一年级", "二年级", "三年级", "四年级", "五年级", "六年级")

    private val day = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)

    fun register(server: ApiServer) {
        val store = server.store

        /** Runs [answer] for the account of the request's token, or answers "0003". */
        fun signedIn(answer: (Map<String, Any?>, ApiStore.Account) -> Reply) = ApiServer.Endpoint { request ->
            val account = store.accountOf(request["token"]?.toString())
            if (account == null) Reply.fail("0003", "登录已过期，请重新登录") else answer(request, account)
        }

        fun classOf(request: Map<String, Any?>, account: ApiStore.Account, key: String = "classId"): ApiStore.SchoolClass? =
            store.classes.find { it.id == request.text(key) && it.teacherId == account.id }

        server.register("class/getClassType", signedIn { _, _ ->
            Reply.ok(classTypes.map { mapOf("id" to it.first, "name" to it.second) })
        })

        server.register("class/selectLevelName", signedIn { request, _ ->
            val type = classTypes.find { it.first == request.int("classType") }
            val grade = type?.let { gradeOf(request.text("graduationTime"), it.third) }
            when {
                type == null -> Reply.fail("0001", "请选择年段")
                grade != null -> Reply.ok(mapOf("levelName" to gradeNames[grade - 1], "levelIden" to "${type.first}$grade"))
                // A graduation time outside the stage gives the grades to choose from.
                else -> Reply.ok((1..type.third).map { mapOf("iden" to "${type.first}$it", "name" to gradeNames[it - 1]) })
            }
        })

        server.register("class/createClass", signedIn { request, account ->
            val type = classTypes.find { it.first == request.int("classType") }
            val className = request.text("className")
            when {
                type == null || className.isEmpty() -> Reply.fail("0001", "班级信息不完整")
                else -> {
                    val levelIden = request.text("levelIden")
                    val grade = levelIden.drop(1).toIntOrNull() ?: 1
                    val created = ApiStore.SchoolClass(
                        newId(), account.id, className, request.text("schoolName"), type.first, levelIden,
                        gradeNames.getOrElse(grade - 1) { "" }, monthStart(request.text("graduationTime")),
                        (100000 + store.classes.size + 1).toString(), System.currentTimeMillis(),
                    )
                    store.classes.add(created)
                    request.list("list").forEach {
                        store.students.add(
                            ApiStore.Student(newId(), created.id, it.text("studentName"), it.text("studentNo"), it.int("studentSex"))
                        )
                    }
                    Reply.ok(
                        mapOf(
                            "classId" to created.id, "className" to created.className, "classNo" to created.classNo,
                            "studentCount" to studentsOf(store, created.id).size.toString(), "schoolName" to created.schoolName,
                        ),
                        "班级创建成功",
                    )
                }
            }
        })

        server.register("class/selectTeacherClasss", signedIn { _, account ->
            val mine = store.classes.filter { it.teacherId == account.id }
            val waiting = store.transferLogs.count { log -> log.status == 1 && mine.any { it.id == log.toClassId } }
            Reply("0000", "成功", mine.map { classInfo(store, it) }, mapOf("classTransferCount" to waiting))
        })

        server.register("class/selectClassDetail", signedIn { request, account ->
            val found = classOf(request, account) ?: return@signedIn Reply.fail("0001", "班级不存在")
            val type = classTypes.first { it.first == found.classType }
            Reply.ok(
                classInfo(store, found) + mapOf(
                    "graduationTime" to found.graduationTime,
                    "bgImage" to found.bgImage,
                    "students" to studentsOf(store, found.id).map { studentInfo(it) },
                    // The latest lesson record, without its students.
                    "newClassRecord" to store.classRecords.lessons.filter { it["classId"] == found.id }
                        .maxByOrNull { it["recordDate"] as Long }?.minus("students"),
                    "levels" to (1..type.third).map { mapOf("iden" to "${type.first}$it", "name" to gradeNames[it - 1]) },
                    "levelIden" to found.levelIden,
                    "levelName" to found.levelName,
                    // The newest album photos.
                    "newPhotos" to store.classRecords.photos.filter { it["classId"] == found.id }
                        .sortedByDescending { it["createTime"] as Long }.take(6).map { it["photoPath"] },
                )
            )
        })

        server.register("class/dissolveClass", signedIn { request, account ->
            val found = classOf(request, account) ?: return@signedIn Reply.fail("0001", "班级不存在")
            store.classes.remove(found)
            store.students.removeIf { it.classId == found.id }
            Reply.ok(msg = "班级已解散")
        })

        server.register("class/selectClassStudents", signedIn { request, account ->
            val found = classOf(request, account) ?: return@signedIn Reply.fail("0001", "班级不存在")
            // "valid" asks for the students still in class only.
            val list = studentsOf(store, found.id).filter { request["valid"] == null || it.archiveStatus == 0 }
            // The exchange screen searches the phone number (studentCell) and the student number (studentCode).
            Reply.ok(list.map { studentInfo(it) + mapOf("studentCell" to it.phone, "studentCode" to it.studentNo) })
        })

        server.register("class/addStudent", signedIn { request, account ->
            val found = classOf(request, account) ?: return@signedIn Reply.fail("0001", "班级不存在")
            val studentNo = request.text("studentNo")
            if (studentNo.isNotEmpty() && studentsOf(store, found.id).any { it.studentNo == studentNo }) {
                Reply.fail("0001", "学号重复")
            } else {
                store.students.add(ApiStore.Student(newId(), found.id, request.text("studentName"), studentNo, request.int("studentSex")))
                Reply.ok(msg = "添加成功")
            }
        })

        server.register("class/updateStudent", signedIn { request, account ->
            val found = classOf(request, account) ?: return@signedIn Reply.fail("0001", "班级不存在")
            val student = studentsOf(store, found.id).find { it.id == request.text("studentId") }
            val studentNo = request.text("studentNo")
            when {
                student == null -> Reply.fail("0001", "学员不存在")
                studentNo.isNotEmpty() && studentsOf(store, found.id).any { it !== student && it.studentNo == studentNo } ->
                    Reply.fail("0001", "学号重复")
                else -> {
                    student.name = request.text("studentName")
                    student.studentNo = studentNo
                    student.sex = request.int("studentSex")
                    Reply.ok(msg = "修改成功")
                }
            }
        })

        server.register("student/selectStudentDetail", signedIn { request, account ->
            val student = studentOf(store, request, account) ?: return@signedIn Reply.fail("0001", "学员不存在")
            Reply.ok(
                studentInfo(student) + mapOf(
                    "phone" to student.phone, "secondPhone" to student.secondPhone, "cardNo" to student.cardNo,
                    "remark" to student.remark, "files" to student.files, "logId" to student.id,
                )
            )
        })

        server.register("student/saveStudentDetail", signedIn { request, account ->
            val student = studentOf(store, request, account) ?: return@signedIn Reply.fail("0001", "学员不存在")
            student.name = request.text("studentName")
            student.studentNo = request.text("studentNo")
            student.sex = request.int("studentSex")
            student.phone = request.text("phone")
            student.secondPhone = request.text("secondPhone")
            student.cardNo = request.text("cardNo")
            if (request.text("remark").isNotEmpty()) student.remark = request.text("remark")
            request.list("list").forEach {
                val path = it.text("path")
                student.files.add(
                    mapOf(
                        "fileName" to it.text("fileName"), "fileSuffix" to path.substringAfterLast('.', ""),
                        "filePath" to path, "createTime" to System.currentTimeMillis(),
                    )
                )
            }
            Reply.ok(msg = "保存成功")
        })

        server.register("student/dropOut", signedIn { request, account ->
            val student = studentOf(store, request, account) ?: return@signedIn Reply.fail("0001", "学员不存在")
            student.archiveStatus = 2
            Reply.ok(msg = "退学成功")
        })

        server.register("student/selectStudentComment", signedIn { request, account ->
            val student = studentOf(store, request, account) ?: return@signedIn Reply.fail("0001", "学员不存在")
            val level = request.text("levelIden")
            Reply.ok(store.comments.filter { it.studentId == student.id && (level.isEmpty() || it.levelIden == level) }
                .sortedByDescending { it.createTime }
                .map {
                    mapOf("levelName" to it.levelName, "comment" to it.comment, "createTime" to it.createTime, "teacherName" to it.teacherName)
                })
        })

        server.register("student/addStudentComment", signedIn { request, account ->
            val student = studentOf(store, request, account) ?: return@signedIn Reply.fail("0001", "学员不存在")
            val comment = request.text("comment")
            if (comment.isEmpty()) return@signedIn Reply.fail("0001", "评语不能为空")
            val level = request.text("levelIden")
            val levelName = level.drop(1).toIntOrNull()?.let { gradeNames.getOrNull(it - 1) }
                ?: store.classes.find { it.id == student.classId }?.levelName.orEmpty()
            store.comments.add(
                ApiStore.Comment(student.id, student.classId, level, levelName, comment, account.realName, System.currentTimeMillis())
            )
            Reply.ok(msg = "添加成功")
        })

        server.register("student/viewStudentStudyDate", signedIn { request, account ->
            val (begin, end) = range(request)
            if (request.text("studentId").isNotEmpty()) {
                val student = studentOf(store, request, account) ?: return@signedIn Reply.fail("0001", "学员不存在")
                Reply.ok(studentReport(store, student, begin, end, request.text("lexiconId"), request.text("model")))
            } else {
                val found = classOf(request, account) ?: return@signedIn Reply.fail("0001", "班级不存在")
                classReport(store, found, begin, end)
            }
        })

        server.register("class/classTransferSelectUsableClasss", signedIn { request, _ ->
            val word = request.text("name")
            val teachers = store.accounts.values.associateBy { it.id }
            Reply.ok(store.classes.filter { other ->
                other.id != request.text("classId") && listOf(
                    other.className, other.classNo, other.schoolName, teachers[other.teacherId]?.realName.orEmpty(),
                ).any { it.contains(word) } || studentsOf(store, other.id).any { it.name == word && other.id != request.text("classId") }
            }.map { classInfo(store, it) })
        })

        server.register("student/classTransfer", signedIn { request, account ->
            val from = classOf(request, account) ?: return@signedIn Reply.fail("0001", "班级不存在")
            val to = store.classes.find { it.id == request.text("targetClassId") } ?: return@signedIn Reply.fail("0001", "转入班级不存在")
            val ids = request.list("list").map { it.toString() }.ifEmpty { (request["list"] as? List<*>).orEmpty().map { it.toString() } }
            val movers = studentsOf(store, from.id).filter { it.id in ids }
            if (movers.isEmpty()) return@signedIn Reply.fail("0001", "请选择学员")
            movers.forEach { store.transferLogs.add(ApiStore.TransferLog(newId(), it.id, from.id, to.id, System.currentTimeMillis())) }
            Reply.ok(msg = "申请已提交")
        })

        server.register("student/selectPageClassTransfer", signedIn { request, account ->
            val mine = store.classes.filter { it.teacherId == account.id }.map { it.id }.toSet()
            // logType 0 lists the requests coming into the teacher's classes, 1 those going out.
            val logs = store.transferLogs.filter { if (request.int("logType") == 1) it.fromClassId in mine else it.toClassId in mine }
                .sortedByDescending { it.createTime }
            val page = request.int("page").coerceAtLeast(1)
            val size = request.int("pageSize").takeIf { it > 0 } ?: 20
            Reply("0000", "成功", logs.drop((page - 1) * size).take(size).map { transferInfo(store, it) }, mapOf("total" to logs.size))
        })

        server.register("student/selectClassLastStudentNo", signedIn { request, account ->
            val found = classOf(request, account) ?: return@signedIn Reply.fail("0001", "班级不存在")
            Reply.ok(mapOf("studentNo" to studentsOf(store, found.id).lastOrNull { it.studentNo.isNotEmpty() }?.studentNo.orEmpty()))
        })

        server.register("student/updateClassTransferStatus", signedIn { request, account ->
            val log = store.transferLogs.find { it.id == request.text("logId") }
            val to = store.classes.find { it.id == log?.toClassId }
            val student = store.students.find { it.id == log?.studentId }
            when {
                log == null || to == null || student == null || to.teacherId != account.id -> Reply.fail("0001", "转班申请不存在")
                log.status != 1 -> Reply.fail("0001", "该申请已处理")
                request.int("status") == 0 -> {
                    val studentNo = request.text("studentNo")
                    if (studentNo.isNotEmpty() && studentsOf(store, to.id).any { it.studentNo == studentNo }) {
                        return@signedIn Reply.fail("0001", "学号重复")
                    }
                    log.status = 0
                    student.classId = to.id
                    student.studentNo = studentNo
                    Reply.ok(msg = "已同意")
                }
                else -> {
                    log.status = -1
                    log.rejectDesc = request.text("rejectDesc")
                    Reply.ok(msg = "已驳回")
                }
            }
        })

        server.register("file/upload", signedIn { request, _ ->
            val content = try {
                Base64.getDecoder().decode(request.text("content"))
            } catch (e: IllegalArgumentException) {
                return@signedIn Reply.fail("0001", "文件内容错误")
            }
            val path = "/files/${newId()}/${request.text("fileName").ifEmpty { "file" }}"
            store.media[path] = content
            Reply.ok(mapOf("path" to path, "url" to path))
        })
    }

    private fun newId(): String = UUID.randomUUID().toString().replace("-", "").take(16)

    private fun studentsOf(store: ApiStore, classId: String) = store.students.filter { it.classId == classId }

    private fun studentOf(store: ApiStore, request: Map<String, Any?>, account: ApiStore.Account): ApiStore.Student? {
        val student = store.students.find { it.id == request.text("studentId") } ?: return null
        return student.takeIf { store.classes.any { it.id == student.classId && it.teacherId == account.id } }
    }

    private fun classInfo(store: ApiStore, item: ApiStore.SchoolClass): Map<String, Any?> = mapOf(
        "classId" to item.id,
        "className" to item.className,
        "classNo" to item.classNo,
        "schoolName" to item.schoolName,
        "levelName" to item.levelName,
        "teacherName" to store.accounts.values.find { it.id == item.teacherId }?.realName.orEmpty(),
        "headPortrait" to item.headPortrait,
        "studentCount" to studentsOf(store, item.id).size.toString(),
    )

    private fun studentInfo(student: ApiStore.Student): Map<String, Any?> = mapOf(
        "studentId" to student.id,
        "studentName" to student.name,
        "studentNo" to student.studentNo,
        "studentSex" to student.sex,
        "memberNo" to student.memberNo,
        "headPortrait" to student.headPortrait,
        "archiveStatus" to student.archiveStatus,
        "absenteeismCount" to "",
    )

    private fun transferInfo(store: ApiStore, log: ApiStore.TransferLog): Map<String, Any?> {
        val student = store.students.find { it.id == log.studentId }
        return mapOf(
            "logId" to log.id,
            "studentName" to student?.name.orEmpty(),
            "studentNo" to student?.studentNo.orEmpty(),
            "studentSex" to (student?.sex ?: 0),
            "createTime" to log.createTime,
            "formClassName" to store.classes.find { it.id == log.fromClassId }?.className.orEmpty(),
            "toClassName" to store.classes.find { it.id == log.toClassId }?.className.orEmpty(),
            "tragetClassId" to log.toClassId,
            "transferStatus" to log.status,
            "operateType" to 1,
            "rejectDesc" to log.rejectDesc,
        )
    }

    /** The grade (1 to years) of a class graduating in the month "yyyy-MM", or null outside the stage. */
    private fun gradeOf(graduationTime: String, years: Int): Int? {
        val year = graduationTime.substringBefore('-').toIntOrNull() ?: return null
        val now = Calendar.getInstance()
        // A school year ends in the summer: from September on, the current one ends next year.
        val currentEnd = now.get(Calendar.YEAR) + if (now.get(Calendar.MONTH) >= Calendar.SEPTEMBER) 1 else 0
        val grade = years - (year - currentEnd)
        return grade.takeIf { it in 1..years }
    }

    private fun monthStart(month: String): Long = try {
        SimpleDateFormat("yyyy-MM", Locale.CHINA).parse(month)?.time ?: 0L
    } catch (e: Exception) {
        0L
    }

    /** The report's days: beginTime to endTime, or the seven days before today. */
    private fun range(request: Map<String, Any?>): Pair<String, String> {
        val yesterday = Calendar.getInstance().apply { add(Calendar.DATE, -1) }
        val weekAgo = Calendar.getInstance().apply { add(Calendar.DATE, -7) }
        return request.text("beginTime").ifEmpty { day.format(weekAgo.time) } to
            request.text("endTime").ifEmpty { day.format(yesterday.time) }
    }

    private fun days(begin: String, end: String): List<String> {
        val from = Calendar.getInstance().apply { time = day.parse(begin)!! }
        val to = day.parse(end)!!
        val list = mutableListOf<String>()
        while (!from.time.after(to) && list.size < 366) {
            list.add(day.format(from.time))
            from.add(Calendar.DATE, 1)
        }
        return list
    }

    private fun rate(correct: Int, total: Int): Double = if (total == 0) 0.0 else Math.round(correct * 1000.0 / total) / 10.0

    private fun studentReport(
        store: ApiStore, student: ApiStore.Student, begin: String, end: String, lexiconId: String, model: String,
    ): Map<String, Any?> {
        val records = store.studyDays.filter {
            it.studentId == student.id && it.date in begin..end &&
                (lexiconId.isEmpty() || it.lexiconId == lexiconId) && (model.isEmpty() || it.model == model)
        }
        val perDay = days(begin, end).map { date -> records.filter { it.date == date } }
        val questions = records.sumOf { it.questionCount }
        return mapOf(
            "studyTime" to records.sumOf { it.studyMinutes }.toString(),
            "questionCount" to questions.toString(),
            "accuracy" to "${rate(records.sumOf { it.correctCount }, questions)}%",
            "lexicons" to store.lexicons,
            "studyTimes" to perDay.map { list -> list.sumOf { it.studyMinutes } },
            "questionCounts" to perDay.map { list -> list.sumOf { it.questionCount } },
            "accuracys" to perDay.map { list -> rate(list.sumOf { it.correctCount }, list.sumOf { it.questionCount }) },
        )
    }

    /**
     * The class table: one row per student, one sub-row per lexicon the student studied, with the
     * totals named by "keys" under the column titles "titles".
     */
    private fun classReport(store: ApiStore, item: ApiStore.SchoolClass, begin: String, end: String): Reply {
        val rows = studentsOf(store, item.id).map { student ->
            val records = store.studyDays.filter { it.studentId == student.id && it.date in begin..end }
            mapOf(
                "studentName" to student.name,
                "studentSex" to student.sex,
                "studentNo" to student.studentNo,
                "lexicons" to records.groupBy { it.lexiconId }.map { (lexiconId, list) ->
                    val questions = list.sumOf { it.questionCount }
                    mapOf(
                        "lexiconId" to lexiconId,
                        "lexiconName" to store.lexicons.find { it["id"]?.toString() == lexiconId }?.get("name")?.toString().orEmpty(),
                        "studyTime" to list.sumOf { it.studyMinutes }.toString(),
                        "questionCount" to questions.toString(),
                        "accuracy" to "${rate(list.sumOf { it.correctCount }, questions)}%",
                    )
                },
            )
        }
        val exists = rows.any { (it["lexicons"] as List<*>).isNotEmpty() }
        return Reply(
            "0000", "成功", rows,
            mapOf(
                "existsLexicons" to if (exists) 0 else 1,
                "titles" to listOf("学习时间(分钟)", "答题数", "正确率"),
                "keys" to listOf("studyTime", "questionCount", "accuracy"),
            ),
        )
    }

    private fun Map<String, Any?>.text(key: String): String = when (val value = this[key]) {
        null -> ""
        is Double -> if (value % 1.0 == 0.0) value.toLong().toString() else value.toString()
        else -> value.toString()
    }

    private fun Map<String, Any?>.int(key: String): Int = this[key]?.toString()?.toDoubleOrNull()?.toInt() ?: 0

    @Suppress("UNCHECKED_CAST")
    private fun Map<String, Any?>.list(key: String): List<Map<String, Any?>> =
        (this[key] as? List<*>)?.filterIsInstance<Map<*, *>>()?.map { it as Map<String, Any?> } ?: listOf()

    private fun Any?.text(key: String): String = (this as? Map<*, *>)?.let { map ->
        @Suppress("UNCHECKED_CAST")
        (map as Map<String, Any?>).text(key)
    } ?: ""

    private fun Any?.int(key: String): Int = (this as? Map<*, *>)?.get(key)?.toString()?.toDoubleOrNull()?.toInt() ?: 0
}
