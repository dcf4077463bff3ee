package apiserver

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random

/**
 * The server's in-memory data: teacher accounts, login sessions, SMS codes sent and the latest
 * app release. Every area's endpoints keep their data here.
 */
class ApiStore {

    /** A teacher account; [privileges] are the home-menu tiles (1-10) the account may open. */
    class Account(
        val id: Int,
        val phone: String,
        var password: String,
        var realName: String,
        var privileges: List<Int>,
    )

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

    /** The file server's files: path (e.g. "/files/a.pdf") to content. */
    val media = ConcurrentHashMap<String, ByteArray>()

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
