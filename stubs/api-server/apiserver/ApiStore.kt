package apiserver

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.random.Random

/**
 * The server's in-memory data: teacher accounts, login sessions, SMS codes sent and the latest
 * app release. Every area's endpoints keep their data here.
 */
class ApiStore {

    /** A teacher account; [privileges] are the home-menu tiles (1-11) the account may open. */
    class Account(
        val id: Int,
        val phone: String,
        var password: String,
        var realName: String,
        var privileges: List<Int>,
    ) {
        /** "teacher", or "orz" for an organisation's account. */
        var rule = "teacher"
        var nickName = realName
        var headPicture = ""

        /** An organisation's name, logo and contact person. */
        var orzName = realName
        var logoPath = ""
        var linkman = realName
    }

    /** A login session: the account's phone and when the token stops being valid. */
    class Session(val phone: String, var expireAt: Long)

    /** How long a new session stays valid. */
    var sessionMillis = 7L * 24 * 60 * 60 * 1000

    /** Accounts by phone number. */
    val accounts = ConcurrentHashMap<String, Account>()

    /** Sessions by token. */
    val sessions = ConcurrentHashMap<String, Session>()

    /** The last SMS code sent to each phone (read by whoever holds the phone, e.g. a test). */
    val smsCodes = ConcurrentHashMap<String, String>()

    /** Chat groups, their members and the students who may join them. */
    val groups = GroupStore()

    /** The latest app release (fields of the app's AppUpdateInfo), or null when none is published. */
    var release: Map<String, Any?>? = null

    /** Make an exam paper: the question bank and the teachers' papers. */
    val paper = PaperStore()

    /** Vocabulary recording: lexicons and their words. */
    val vocabulary = VocabularyStore()

    /** A resource type (the files of one type are listed together). */
    class ResourceType(val id: String, val name: String, val icon: String)

    /** A folder of the resource package; the root folder's id is "0". */
    class ResourceFolder(val id: String, val parentId: String, val name: String, val createTime: Long)

    /**
     * A file of the resource package: [path] is its path on the file server ([media]); [model] "0" may be
     * previewed and downloaded, "1" only previewed.
     */
    class ResourceFile(
        val id: String, val folderId: String, val type: String, val name: String, val suffix: String,
        val path: String, val model: String = "0", val remark: String = "", val createTime: Long = 0,
    )

    /** A course and its videos. */
    class Course(val id: String, val name: String, val desc: String, val coverPath: String) {
        val videos = mutableListOf<CourseVideo>()
    }

    /** A course video; [path] is its path on the file server. */
    class CourseVideo(val id: String, val name: String, val desc: String, val path: String)

    val resourceTypes = mutableListOf<ResourceType>()
    val resourceFolders = mutableListOf<ResourceFolder>()
    val resourceFiles = mutableListOf<ResourceFile>()
    val courses = mutableListOf<Course>()

    /**
     * A teacher's class. [classType] is the school stage (see ClassEndpoints: 1 primary, 2 junior
     * middle, 3 senior middle) and [levelIden] the grade's number within it (e.g. "21").
     */
    class SchoolClass(
        val id: String, val teacherId: Int, var className: String, var schoolName: String, val classType: Int,
        var levelIden: String, var levelName: String, val graduationTime: Long, val classNo: String, val createTime: Long,
    ) {
        var headPortrait = ""
        var bgImage = ""
    }

    /** A student of a class; [archiveStatus] 0 in class, 1 archived, 2 dropped out. */
    class Student(val id: String, var classId: String, var name: String, var studentNo: String, var sex: Int) {
        var memberNo = ""
        var headPortrait = ""
        var phone = ""
        var secondPhone = ""
        var cardNo = ""
        var remark = ""
        var archiveStatus = 0
        /** Attachments: fileName, fileSuffix, filePath, createTime. */
        val files = mutableListOf<Map<String, Any?>>()
    }

    /** A teacher's comment on a student for one grade (level). */
    class Comment(
        val studentId: String, val classId: String, val levelIden: String, val levelName: String,
        val comment: String, val teacherName: String, val createTime: Long,
    )

    /** A request to move a student between classes; [status] 1 waiting, 0 agreed, -1 rejected. */
    class TransferLog(val id: String, val studentId: String, val fromClassId: String, val toClassId: String, val createTime: Long) {
        var status = 1
        var rejectDesc = ""
    }

    /** One day of a student's study in one lexicon and module (what the student app reports). */
    class StudyDay(
        val studentId: String, val date: String, val lexiconId: String, val model: String,
        val studyMinutes: Int, val questionCount: Int, val correctCount: Int,
    )

    val classes = CopyOnWriteArrayList<SchoolClass>()
    val students = CopyOnWriteArrayList<Student>()
    val comments = CopyOnWriteArrayList<Comment>()
    val transferLogs = CopyOnWriteArrayList<TransferLog>()
    val studyDays = CopyOnWriteArrayList<StudyDay>()

    /** The study report's lexicons: maps of id, name and models (a list of maps of id and name). */
    val lexicons = CopyOnWriteArrayList<Map<String, Any?>>()

    /** The file server's files: path (e.g. "/files/a.pdf") to content. */
    val media = ConcurrentHashMap<String, ByteArray>()

    /** The class records area: lessons, exams, photos, class files, make-up records. */
    val classRecords = ClassRecordData()

    fun addAccount(phone: String, password: String, realName: String, privileges: List<Int> = listOf()): Account =
        Account(accounts.size + 1, phone, password, realName, privileges).also { accounts[phone] = it }

    /** Opens a session for [phone] and returns its token. */
    fun openSession(phone: String): String {
        val token = UUID.randomUUID().toString().replace("-", "")
        sessions[token] = Session(phone, System.currentTimeMillis() + sessionMillis)
        return token
    }

    /** The account of a token, or null when the token is unknown or expired. */
    fun accountOf(token: String?): Account? {
        val session = sessions[token ?: return null] ?: return null
        if (session.expireAt <= System.currentTimeMillis()) {
            sessions.remove(token)
            return null
        }
        return accounts[session.phone]
    }

    /** Makes a token expire now. */
    fun expire(token: String) {
        sessions[token]?.expireAt = System.currentTimeMillis()
    }

    /** Sends (stores) a new 6-digit code for [phone]. */
    fun sendSmsCode(phone: String): String =
        Random.nextInt(0, 1_000_000).toString().padStart(6, '0').also { smsCodes[phone] = it }

    /** Whether [code] is the code last sent to [phone]; a matching code is used up. */
    fun useSmsCode(phone: String, code: String?): Boolean = code != null && smsCodes.remove(phone, code)
}
