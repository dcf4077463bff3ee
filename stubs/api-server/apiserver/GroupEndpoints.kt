package apiserver

import com.tencent.imsdk.v2.IMService
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo.Companion.V2TIM_GROUP_MEMBER_ROLE_ADMIN
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo.Companion.V2TIM_GROUP_MEMBER_ROLE_MEMBER

/**
 * The chat-group area: create a group, my groups, a group's profile and members, editing the
 * profile and one's group nickname, inviting and removing members, admins, owner transfer,
 * quitting and disbanding. Each change is made in the IM service as well (IMService), the way
 * the app's server does through the IM REST API. Identities: 0 owner, 1 admin, 2 member.
 * Refusals use code "0001"; an unknown or expired token gives "0003".
 */
object GroupEndpoints {

    private const val OWNER = 0
    private const val ADMIN = 1
    private const val MEMBER = 2

    /** Someone who can be in a group: a teacher account or a registered student. */
    private class Person(val imId: String, val id: Int, val name: String, val head: String, val type: Int, val memberNo: String)

    fun register(server: ApiServer) {
        val store = server.store
        val data = store.groups

        /** Runs [body] for the caller of a request with a valid token, else answers "0003". */
        fun withAccount(request: Map<String, Any?>, body: (ApiStore.Account) -> Reply): Reply {
            val account = store.accountOf(request["token"]?.toString())
                ?: return Reply.fail("0003", "登录已过期，请重新登录")
            return synchronized(data) { body(account) }
        }

        /** Runs [body] with the requested group and the caller's membership of it. */
        fun inGroup(request: Map<String, Any?>, body: (ApiStore.Account, GroupStore.Group, GroupStore.Member) -> Reply): Reply =
            withAccount(request) { account ->
                val group = data.groups[request["groupId"]?.toString()]
                val me = group?.members?.get(imIdOf(account))
                when {
                    group == null -> Reply.fail("0001", "群组不存在")
                    me == null -> Reply.fail("0001", "您不在该群中")
                    else -> body(account, group, me)
                }
            }

        fun person(imId: String): Person? {
            if (imId.startsWith("teacher_")) {
                val account = store.accounts.values.firstOrNull { imIdOf(it) == imId } ?: return null
                return Person(imId, account.id, account.realName, "", 1, account.phone)
            }
            val student = data.students.firstOrNull { it.imId == imId } ?: return null
            return Person(imId, student.id, student.name, student.head, 2, student.id.toString())
        }

        /** Puts [imId] into [group] (server and IM) as a plain member, unless already in it. */
        fun join(group: GroupStore.Group, imId: String) {
            if (group.members.containsKey(imId)) return
            val person = person(imId) ?: return
            IMService.setUserProfile(imId, person.name, person.head)
            group.members[imId] = data.newMember(imId, MEMBER)
            IMService.addGroupMembers(group.groupId, listOf(imId))
        }

        fun memberMap(member: GroupStore.Member): Map<String, Any?> {
            val person = person(member.imId)
            val name = person?.name ?: member.imId
            return mapOf(
                "type" to 0,
                "logId" to member.logId,
                "imId" to member.imId,
                "name" to name,
                "nickName" to member.nickName.ifEmpty { name },
                "head" to (person?.head ?: ""),
                "groupIdentity" to member.identity,
                "rule" to (if (person?.type == 1) 1 else 2),
                "memberNo" to (person?.memberNo ?: ""),
            )
        }

        /** Members, the owner first, then the admins, each in joining order. */
        fun memberList(group: GroupStore.Group) = group.members.values.sortedBy { it.identity }.map { memberMap(it) }

        /** Whether [me] may change the group's profile: the owner, or an admin outside type "2". */
        fun canEdit(group: GroupStore.Group, me: GroupStore.Member) =
            me.identity == OWNER || (me.identity == ADMIN && group.groupType != "2")

        server.register("group/createGroup") { request ->
            withAccount(request) { account ->
                val ownerId = imIdOf(account)
                val type = request["groupType"]?.toString()?.ifEmpty { null } ?: "2"
                val name = request["groupName"]?.toString()?.ifEmpty { null } ?: "${account.realName}的群聊"
                IMService.setUserProfile(ownerId, account.realName)
                val groupId = IMService.createGroup(ownerId, "Work", null, name)!!
                val group = GroupStore.Group(groupId, name, type)
                group.members[ownerId] = data.newMember(ownerId, OWNER)
                data.groups[groupId] = group
                Reply.ok(mapOf("groupId" to groupId, "groupName" to name), "创建成功")
            }
        }

        server.register("group/myGroups") { request ->
            withAccount(request) { account ->
                val me = imIdOf(account)
                Reply.ok(data.groups.values.filter { me in it.members }.map {
                    mapOf(
                        "groupId" to it.groupId,
                        "groupName" to it.groupName,
                        "groupType" to it.groupType,
                        "memberCount" to it.members.size,
                        "headPortrait" to it.headPortrait,
                    )
                })
            }
        }

        server.register("group/selectGroupDetail") { request ->
            inGroup(request) { _, group, me ->
                Reply("0000", "成功", memberList(group), mapOf(
                    "groupName" to group.groupName,
                    "groupType" to group.groupType,
                    "groupNotice" to group.notice,
                    "groupDesc" to group.desc,
                    "headPortrait" to group.headPortrait,
                    "groupIdentity" to me.identity,
                    "logId" to me.logId,
                    "groupMemberNick" to me.nickName,
                ))
            }
        }

        server.register("group/updateGroup") { request ->
            inGroup(request) { _, group, me ->
                if (!canEdit(group, me)) return@inGroup Reply.fail("0001", "您无权限修改群资料")
                request["groupName"]?.toString()?.let {
                    if (it.isBlank()) return@inGroup Reply.fail("0001", "群名称不能为空")
                    group.groupName = it
                    IMService.setGroupProfile(group.groupId, groupName = it)
                }
                request["groupNotice"]?.toString()?.let {
                    group.notice = it
                    IMService.setGroupProfile(group.groupId, notification = it)
                }
                request["groupDesc"]?.toString()?.let { group.desc = it }
                request["headPortrait"]?.toString()?.let {
                    group.headPortrait = it
                    IMService.setGroupProfile(group.groupId, faceUrl = it)
                }
                Reply.ok(mapOf(
                    "groupName" to group.groupName,
                    "groupNotice" to group.notice,
                    "groupDesc" to group.desc,
                    "headPortrait" to group.headPortrait,
                ), "修改成功")
            }
        }

        server.register("group/updateGroupMemberNick") { request ->
            inGroup(request) { _, group, me ->
                val target = group.memberByLog(request["logId"]?.toString())
                    ?: return@inGroup Reply.fail("0001", "群成员不存在")
                if (target !== me && me.identity >= target.identity) {
                    return@inGroup Reply.fail("0001", "您无权限修改该成员的昵称")
                }
                target.nickName = request["nickName"]?.toString().orEmpty()
                IMService.setGroupMemberNameCard(group.groupId, target.imId, target.nickName)
                Reply.ok(msg = "修改成功")
            }
        }

        server.register("group/selectGroupMemberDetail") { request ->
            inGroup(request) { _, group, me ->
                val logId = request["logId"]?.toString()
                val target = (if (logId.isNullOrEmpty()) group.members[request["imId"]?.toString()] else group.memberByLog(logId))
                    ?: return@inGroup Reply.fail("0001", "群成员不存在")
                val muteUntil = IMService.groupMember(group.groupId, target.imId)?.muteUntil ?: 0L
                Reply.ok(memberMap(target) + mapOf(
                    "selfVisit" to (if (target === me) 0 else 1),
                    "editIden" to (if (me.identity < target.identity) 0 else 1),
                    "noSpeak" to (if (muteUntil > System.currentTimeMillis() / 1000) muteUntil else 0L),
                ))
            }
        }

        server.register("group/selectGroupMembers") { request ->
            inGroup(request) { _, group, _ -> Reply.ok(memberList(group)) }
        }

        server.register("group/memberRequests") { request ->
            inGroup(request) { _, group, _ ->
                val teachers = store.accounts.values.sortedBy { it.id }.filter { imIdOf(it) !in group.members }
                    .map { mapOf("id" to it.id.toString(), "type" to 1, "name" to it.realName, "nickName" to it.nickName, "head" to "", "isCheck" to false) }
                val students = data.students.filter { it.imId !in group.members }
                    .map { mapOf("id" to it.id.toString(), "type" to 2, "name" to it.name, "nickName" to it.name, "head" to it.head, "isCheck" to false) }
                Reply.ok(teachers + students)
            }
        }

        server.register("group/groupAddMembers") { request ->
            inGroup(request) { _, group, me ->
                val allowed = when (group.groupType) {
                    "1" -> true
                    "2" -> me.identity == OWNER
                    else -> me.identity <= ADMIN
                }
                if (!allowed) return@inGroup Reply.fail("0001", "您无权限添加群成员")
                val chosen = (request["list"] as? List<*>).orEmpty().mapNotNull { it as? Map<*, *> }
                if (chosen.isEmpty()) return@inGroup Reply.fail("0001", "请选择要添加的成员")
                chosen.forEach { item ->
                    val id = item["id"]?.toString()?.toDoubleOrNull()?.toInt()
                    val imId = if (item["type"]?.toString()?.toDoubleOrNull()?.toInt() == 1) "teacher_$id" else "student_$id"
                    join(group, imId)
                }
                Reply.ok(msg = "添加成功")
            }
        }

        server.register("group/removeGroupMember") { request ->
            inGroup(request) { _, group, me ->
                // The member's IM id comes under an empty key.
                val target = group.members[request[""]?.toString()]
                    ?: return@inGroup Reply.fail("0001", "群成员不存在")
                if (target === me || me.identity >= target.identity) {
                    return@inGroup Reply.fail("0001", "您无权限移除该成员")
                }
                group.members.remove(target.imId)
                IMService.removeGroupMembers(group.groupId, listOf(target.imId))
                Reply.ok(msg = "移除成功")
            }
        }

        server.register("group/managerSetting") { request ->
            inGroup(request) { _, group, me ->
                if (me.identity != OWNER) return@inGroup Reply.fail("0001", "只有群主可以设置管理员")
                val target = group.memberByLog(request["logId"]?.toString())
                    ?: return@inGroup Reply.fail("0001", "群成员不存在")
                if (target.identity == OWNER) return@inGroup Reply.fail("0001", "不能设置群主")
                val admin = request["iden"]?.toString()?.toDoubleOrNull()?.toInt() == 1
                target.identity = if (admin) ADMIN else MEMBER
                IMService.setGroupMemberRole(
                    group.groupId, target.imId,
                    if (admin) V2TIM_GROUP_MEMBER_ROLE_ADMIN else V2TIM_GROUP_MEMBER_ROLE_MEMBER,
                )
                Reply.ok(msg = "设置成功")
            }
        }

        server.register("group/changeOwner") { request ->
            inGroup(request) { _, group, me ->
                if (me.identity != OWNER) return@inGroup Reply.fail("0001", "只有群主可以转让群")
                val target = group.memberByLog(request["logId"]?.toString())
                    ?: return@inGroup Reply.fail("0001", "群成员不存在")
                if (target === me) return@inGroup Reply.fail("0001", "您已是群主")
                me.identity = MEMBER
                target.identity = OWNER
                IMService.transferGroupOwner(group.groupId, target.imId)
                Reply.ok(msg = "转让成功")
            }
        }

        server.register("group/quitGroup") { request ->
            inGroup(request) { _, group, me ->
                if (me.identity == OWNER) return@inGroup Reply.fail("0001", "群主不能退出群聊")
                group.members.remove(me.imId)
                IMService.removeGroupMembers(group.groupId, listOf(me.imId))
                Reply.ok(msg = "已退出群聊")
            }
        }

        server.register("group/destroyGroup") { request ->
            inGroup(request) { _, group, me ->
                when {
                    me.identity != OWNER -> Reply.fail("0001", "只有群主可以解散群")
                    group.groupType == "0" -> Reply.fail("0001", "当前群类型无法解散")
                    else -> {
                        data.groups.remove(group.groupId)
                        IMService.dismissGroup(group.groupId)
                        Reply.ok(msg = "已解散")
                    }
                }
            }
        }
    }

    /** A teacher's IM id, the one the login gives out. */
    fun imIdOf(account: ApiStore.Account) = "teacher_${account.id}"
}
