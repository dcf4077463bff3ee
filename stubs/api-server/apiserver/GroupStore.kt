package apiserver

import java.util.concurrent.CopyOnWriteArrayList

/**
 * The server's chat groups: each group's profile and members (with the member's group nickname
 * and identity), and the students who may be invited. A teacher's IM id is "teacher_<account id>",
 * the one the login gives out; a student's is "student_<id>". The groups live in the IM service
 * too (IMService): the group endpoints keep both in step.
 */
class GroupStore {

    /** A student who may be invited into a group. */
    class Student(val id: Int, val name: String) {
        val imId: String get() = "student_$id"
        var head: String = ""
    }

    /** A member: [identity] 0 owner, 1 admin, 2 member; [logId] names the membership in requests. */
    class Member(val logId: String, val imId: String, var identity: Int) {
        var nickName: String = ""
    }

    /** [groupType]: "0" organisation or class group, "1" teachers' group, "2" teacher-student group. */
    class Group(val groupId: String, var groupName: String, val groupType: String) {
        var notice: String = ""
        var desc: String = ""
        var headPortrait: String = ""

        /** Members by IM id, in joining order. */
        val members = LinkedHashMap<String, Member>()

        fun memberByLog(logId: String?): Member? = members.values.firstOrNull { it.logId == logId }
    }

    val students = CopyOnWriteArrayList<Student>()

    /** Groups by id, in creation order. */
    val groups = LinkedHashMap<String, Group>()

    private var lastLogId = 0

    /** Registers a student who may then be invited; student ids start at 100001, apart from account ids. */
    @Synchronized
    fun addStudent(name: String): Student = Student(100001 + students.size, name).also { students += it }

    /** A new membership of [imId] with [identity]. */
    @Synchronized
    fun newMember(imId: String, identity: Int): Member = Member("log-${++lastLogId}", imId, identity)
}
