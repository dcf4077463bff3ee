// Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): the IM service behind it, kept in memory.
package com.tencent.imsdk.v2

import android.os.Handler
import android.os.Looper
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo.Companion.V2TIM_GROUP_MEMBER_ROLE_ADMIN
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo.Companion.V2TIM_GROUP_MEMBER_ROLE_MEMBER
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo.Companion.V2TIM_GROUP_MEMBER_ROLE_OWNER

/**
 * The IM service in memory: users, groups, messages, and each user's state of each conversation
 * (draft, pin, read point, deletions). The SDK's managers act on it for the logged-in user. The
 * server-side operations (profiles, creating groups, adding members, roles, owner transfer,
 * name cards, dismissing, messages sent in another user's name) are what the app's own server
 * does through the IM REST API, so a stand-in of that server calls them here.
 *
 * Every call answers at once on the caller's thread.
 */
object IMService {
    const val ERR_SDK_NOT_INITIALIZED = 6013
    const val ERR_SDK_NOT_LOGGED_IN = 6014
    const val ERR_INVALID_PARAMETERS = 6017
    const val ERR_PERMISSION_DENIED = 10007
    const val ERR_OWNER_CANNOT_QUIT = 10009
    const val ERR_GROUP_NOT_FOUND = 10010
    const val ERR_MEMBER_MUTED = 10017

    private class User(val userID: String) {
        var nickName = ""
        var faceUrl = ""
        /** This user's remarks for other users, by their id. */
        val remarks = HashMap<String, String>()
    }

    private class Member(val userID: String, var role: Int) {
        var nameCard = ""
        var muteUntil = 0L
        val joinTime = now()
    }

    private class Group(val groupID: String, val groupType: String, var groupName: String) {
        var notification = ""
        var faceUrl = ""
        val members = LinkedHashMap<String, Member>()
        val owner: String get() = members.values.firstOrNull { it.role == V2TIM_GROUP_MEMBER_ROLE_OWNER }?.userID ?: ""
    }

    /** One user's state of one conversation. */
    private class ConversationState {
        var draftText: String? = null
        var draftTimestamp = 0L
        var isPinned = false
        /** Deleted from the list until a new message comes. */
        var deleted = false
        /** Messages up to this seq are gone for the user (the conversation was deleted). */
        var clearedSeq = 0L
        /** Messages up to this seq are read. */
        var readSeq = 0L
        val deletedMsgIDs = HashSet<String>()
    }

    private val users = LinkedHashMap<String, User>()
    private val groups = LinkedHashMap<String, Group>()
    private val messages = ArrayList<V2TIMMessage>()
    private val states = HashMap<String, HashMap<String, ConversationState>>()
    private var lastSeq = 0L
    private var lastGroupNumber = 0

    /** The user logged in on this device, or null. */
    var loginUser: String? = null
        internal set

    internal fun now() = System.currentTimeMillis() / 1000

    private fun user(userID: String) = users.getOrPut(userID) { User(userID) }

    private fun state(userID: String, conversationID: String) =
        states.getOrPut(userID) { HashMap() }.getOrPut(conversationID) { ConversationState() }

    /** Tells the logged-in user's conversation listeners that the list may have changed. */
    private fun changed() {
        val me = loginUser ?: return
        val conversations = conversations(me)
        onMain { V2TIMConversationManager.instance.dispatchChanged(conversations) }
    }

    /**
     * Runs [block] on the main thread, where the SDK delivers its listeners' callbacks: at once when
     * called there, else posted (a server-side operation comes on the server's thread).
     */
    private fun onMain(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else Handler(Looper.getMainLooper()).post(block)
    }

    // ---- server side ----

    /** Empties the service (users, groups, messages, conversation states) and logs the user out: a fresh service. */
    fun reset() {
        users.clear()
        groups.clear()
        messages.clear()
        states.clear()
        lastSeq = 0
        lastGroupNumber = 0
        loginUser = null
    }

    /** Sets a user's nickname and avatar url. */
    fun setUserProfile(userID: String, nickName: String, faceUrl: String = "") {
        user(userID).apply {
            this.nickName = nickName
            this.faceUrl = faceUrl
        }
        changed()
    }

    /**
     * Creates a group owned by [ownerID] with [memberIDs] as members, under [groupID] or a new id
     * when it is null or empty. Returns the group id, or null when the id is taken.
     */
    fun createGroup(ownerID: String, groupType: String, groupID: String?, groupName: String, memberIDs: List<String> = emptyList()): String? {
        val id = if (groupID.isNullOrEmpty()) "@TGS#" + (++lastGroupNumber) else groupID
        if (groups.containsKey(id)) return null
        val group = Group(id, groupType, groupName)
        group.members[ownerID] = Member(ownerID, V2TIM_GROUP_MEMBER_ROLE_OWNER)
        memberIDs.filter { it != ownerID }.forEach { group.members[it] = Member(it, V2TIM_GROUP_MEMBER_ROLE_MEMBER) }
        groups[id] = group
        changed()
        return id
    }

    /** Adds users to a group as plain members; false when there is no such group. */
    fun addGroupMembers(groupID: String, userIDs: List<String>): Boolean {
        val group = groups[groupID] ?: return false
        userIDs.forEach { group.members.getOrPut(it) { Member(it, V2TIM_GROUP_MEMBER_ROLE_MEMBER) } }
        changed()
        return true
    }

    /** Makes a member an admin or a plain member; false when there is no such member, or it is the owner. */
    fun setGroupMemberRole(groupID: String, userID: String, role: Int): Boolean {
        val member = groups[groupID]?.members?.get(userID) ?: return false
        if (member.role == V2TIM_GROUP_MEMBER_ROLE_OWNER || role == V2TIM_GROUP_MEMBER_ROLE_OWNER) return false
        member.role = role
        return true
    }

    /** Makes a member the owner; the old owner becomes a plain member. */
    fun transferGroupOwner(groupID: String, newOwnerID: String): Boolean {
        val group = groups[groupID] ?: return false
        val newOwner = group.members[newOwnerID] ?: return false
        group.members[group.owner]?.role = V2TIM_GROUP_MEMBER_ROLE_MEMBER
        newOwner.role = V2TIM_GROUP_MEMBER_ROLE_OWNER
        return true
    }

    /** Sets a member's name card in the group. */
    fun setGroupMemberNameCard(groupID: String, userID: String, nameCard: String): Boolean {
        val member = groups[groupID]?.members?.get(userID) ?: return false
        member.nameCard = nameCard
        return true
    }

    /** Sets a group's name, notice or avatar url; a null value keeps that field. False when there is no such group. */
    fun setGroupProfile(groupID: String, groupName: String? = null, notification: String? = null, faceUrl: String? = null): Boolean {
        val group = groups[groupID] ?: return false
        groupName?.let { group.groupName = it }
        notification?.let { group.notification = it }
        faceUrl?.let { group.faceUrl = it }
        changed()
        return true
    }

    /** Takes users out of a group (those not in it are skipped); false when there is no such group. */
    fun removeGroupMembers(groupID: String, userIDs: List<String>): Boolean {
        val group = groups[groupID] ?: return false
        userIDs.forEach { group.members.remove(it) }
        changed()
        return true
    }

    /** One member of a group, or null when the group or the member is not there. */
    fun groupMember(groupID: String, userID: String): V2TIMGroupMemberFullInfo? =
        members(groupID, V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_FILTER_ALL)?.firstOrNull { it.userID == userID }

    /** Removes a group with its messages; false when there is no such group. */
    fun dismissGroup(groupID: String): Boolean {
        groups.remove(groupID) ?: return false
        messages.removeAll { it.groupID == groupID }
        changed()
        return true
    }

    /**
     * Sends [message] as [senderID] to the user [receiver] or, when [groupID] is given, to the
     * group. Returns 0, or the error code. The logged-in user's listeners hear it when it reaches
     * them from someone else.
     */
    fun sendMessage(senderID: String, message: V2TIMMessage, receiver: String?, groupID: String?): Int {
        val group = if (groupID.isNullOrEmpty()) null else groups[groupID] ?: return ERR_GROUP_NOT_FOUND
        if (group == null && receiver.isNullOrEmpty()) return ERR_INVALID_PARAMETERS
        if (group != null) {
            val member = group.members[senderID] ?: return ERR_PERMISSION_DENIED
            if (member.muteUntil > now()) return ERR_MEMBER_MUTED
        }
        val sender = user(senderID)
        message.seq = ++lastSeq
        message.msgID = "msg-$lastSeq"
        message.timestamp = now()
        message.sender = senderID
        message.nickName = sender.nickName
        message.faceUrl = sender.faceUrl
        message.nameCard = group?.members?.get(senderID)?.nameCard ?: ""
        message.groupID = group?.groupID ?: ""
        message.receiver = if (group == null) receiver!! else ""
        message.status = V2TIMMessage.V2TIM_MSG_STATUS_SEND_SUCC
        messages.add(message)
        val recipients = recipients(message)
        recipients.forEach { state(it, conversationIdOf(message, it)).deleted = false }
        val me = loginUser
        if (me != null && me != senderID && me in recipients) {
            onMain { V2TIMMessageManager.instance.dispatchNewMessage(message) }
        }
        changed()
        return 0
    }

    // ---- read by the SDK for the logged-in user ----

    private fun recipients(message: V2TIMMessage): Collection<String> =
        if (message.groupID.isNotEmpty()) groups[message.groupID]?.members?.keys ?: emptySet()
        else listOf(message.sender, message.receiver)

    private fun conversationIdOf(message: V2TIMMessage, userID: String) =
        if (message.groupID.isNotEmpty()) "group_" + message.groupID
        else "c2c_" + if (message.sender == userID) message.receiver else message.sender

    /** Messages of a conversation that [userID] still sees, oldest first. */
    private fun visibleMessages(userID: String, conversationID: String): List<V2TIMMessage> {
        val state = state(userID, conversationID)
        return messages.filter {
            userID in recipients(it) && conversationIdOf(it, userID) == conversationID &&
                it.seq > state.clearedSeq && it.msgID !in state.deletedMsgIDs
        }
    }

    internal fun remarkOf(userID: String): String = loginUser?.let { users[it]?.remarks?.get(userID) } ?: ""

    /** The conversation as [userID] sees it, or null when the id is not one of a user or an existing group. */
    internal fun conversation(userID: String, conversationID: String): V2TIMConversation? {
        val group = if (conversationID.startsWith("group_")) groups[conversationID.removePrefix("group_")] ?: return null else null
        if (group == null && (!conversationID.startsWith("c2c_") || conversationID == "c2c_")) return null
        val state = state(userID, conversationID)
        val visible = visibleMessages(userID, conversationID)
        val unread = visible.filter { it.seq > state.readSeq && it.sender != userID }
        return if (group != null) {
            V2TIMConversation(conversationID, V2TIMConversation.V2TIM_GROUP).apply {
                groupID = group.groupID
                showName = group.groupName.ifEmpty { group.groupID }
                faceUrl = group.faceUrl
                groupAtInfoList = unread.filter { userID in it.groupAtUserList }
                    .map { V2TIMGroupAtInfo(it.seq, V2TIMGroupAtInfo.TIM_AT_ME) }.toMutableList()
            }
        } else {
            val other = conversationID.removePrefix("c2c_")
            V2TIMConversation(conversationID, V2TIMConversation.V2TIM_C2C).apply {
                this.userID = other
                showName = users[userID]?.remarks?.get(other)?.ifEmpty { null } ?: users[other]?.nickName?.ifEmpty { null } ?: other
                faceUrl = users[other]?.faceUrl ?: ""
            }
        }.apply {
            unreadCount = unread.size
            lastMessage = visible.lastOrNull()
            draftText = state.draftText
            draftTimestamp = state.draftTimestamp
            isPinned = state.isPinned
        }
    }

    /** [userID]'s conversations: pinned first, then the latest first. */
    internal fun conversations(userID: String): MutableList<V2TIMConversation> {
        val ids = LinkedHashSet<String>()
        groups.values.filter { userID in it.members }.forEach { ids += "group_" + it.groupID }
        messages.filter { it.groupID.isEmpty() && userID in recipients(it) }.forEach { ids += conversationIdOf(it, userID) }
        states[userID]?.filter { it.value.draftText != null }?.keys?.let { ids += it }
        return ids.mapNotNull { conversation(userID, it) }
            .filter { !state(userID, it.conversationID).deleted }
            .filter { it.type == V2TIMConversation.V2TIM_GROUP || it.lastMessage != null || it.draftText != null }
            .sortedWith(compareByDescending<V2TIMConversation> { it.isPinned }
                .thenByDescending { maxOf(it.lastMessage?.timestamp ?: 0, it.draftTimestamp) })
            .toMutableList()
    }

    /** Up to [count] messages before [lastMsg] (or the latest), newest first. */
    internal fun history(userID: String, conversationID: String, count: Int, lastMsg: V2TIMMessage?): MutableList<V2TIMMessage> =
        visibleMessages(userID, conversationID).filter { lastMsg == null || it.seq < lastMsg.seq }
            .takeLast(count).reversed().toMutableList()

    internal fun setDraft(userID: String, conversationID: String, draftText: String?) {
        state(userID, conversationID).apply {
            this.draftText = draftText?.ifEmpty { null }
            draftTimestamp = if (this.draftText == null) 0 else now()
        }
        changed()
    }

    internal fun pin(userID: String, conversationID: String, isPinned: Boolean) {
        state(userID, conversationID).isPinned = isPinned
        changed()
    }

    /** Removes the conversation from [userID]'s list with its messages, until a new message comes. */
    internal fun deleteConversation(userID: String, conversationID: String) {
        state(userID, conversationID).apply {
            deleted = true
            clearedSeq = lastSeq
            draftText = null
            draftTimestamp = 0
        }
        changed()
    }

    internal fun markRead(userID: String, conversationID: String) {
        state(userID, conversationID).readSeq = lastSeq
        changed()
    }

    internal fun deleteMessages(userID: String, list: List<V2TIMMessage>) {
        list.forEach { state(userID, conversationIdOf(it, userID)).deletedMsgIDs += it.msgID }
        changed()
    }

    /** Revokes [userID]'s own message; returns 0 or the error code. */
    internal fun revoke(userID: String, message: V2TIMMessage): Int {
        if (message.sender != userID || message.status != V2TIMMessage.V2TIM_MSG_STATUS_SEND_SUCC) return ERR_PERMISSION_DENIED
        message.status = V2TIMMessage.V2TIM_MSG_STATUS_LOCAL_REVOKED
        if (loginUser in recipients(message)) V2TIMMessageManager.instance.dispatchRevoked(message.msgID)
        changed()
        return 0
    }

    // ---- groups, for the logged-in user ----

    internal fun groupInfo(groupID: String): V2TIMGroupInfo? {
        val group = groups[groupID] ?: return null
        return V2TIMGroupInfo().apply {
            this.groupID = group.groupID
            groupName = group.groupName
            notification = group.notification
            faceUrl = group.faceUrl
            groupType = group.groupType
            owner = group.owner
            memberCount = group.members.size
        }
    }

    /** Members of a group, by the V2TIM_GROUP_MEMBER_FILTER_* [filter]; null when there is no such group. */
    internal fun members(groupID: String, filter: Int): List<V2TIMGroupMemberFullInfo>? {
        val group = groups[groupID] ?: return null
        return group.members.values.filter {
            when (filter) {
                V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_FILTER_OWNER -> it.role == V2TIM_GROUP_MEMBER_ROLE_OWNER
                V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_FILTER_ADMIN -> it.role == V2TIM_GROUP_MEMBER_ROLE_ADMIN
                V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_FILTER_COMMON -> it.role == V2TIM_GROUP_MEMBER_ROLE_MEMBER
                else -> true
            }
        }.map { member ->
            V2TIMGroupMemberFullInfo(member.userID).apply {
                nickName = users[member.userID]?.nickName ?: ""
                faceUrl = users[member.userID]?.faceUrl ?: ""
                nameCard = member.nameCard
                role = member.role
                muteUntil = member.muteUntil
                joinTime = member.joinTime
            }
        }
    }

    /** Role of [userID] in the group, or 0 when not a member. */
    private fun roleOf(group: Group, userID: String) = group.members[userID]?.role ?: 0

    /**
     * [userID] removes members: the owner may remove anyone but itself, an admin only plain
     * members. Returns null when there is no such group, else the outcome per member.
     */
    internal fun kick(userID: String, groupID: String, memberIDs: List<String>): MutableList<V2TIMGroupMemberOperationResult>? {
        val group = groups[groupID] ?: return null
        val myRole = roleOf(group, userID)
        val results = memberIDs.map { id ->
            val role = roleOf(group, id)
            val allowed = role != 0 && role != V2TIM_GROUP_MEMBER_ROLE_OWNER &&
                (myRole == V2TIM_GROUP_MEMBER_ROLE_OWNER || (myRole == V2TIM_GROUP_MEMBER_ROLE_ADMIN && role == V2TIM_GROUP_MEMBER_ROLE_MEMBER))
            if (allowed) group.members.remove(id)
            V2TIMGroupMemberOperationResult(
                id,
                if (allowed) V2TIMGroupMemberOperationResult.OPERATION_RESULT_SUCC else V2TIMGroupMemberOperationResult.OPERATION_RESULT_FAIL,
            )
        }
        changed()
        return results.toMutableList()
    }

    /** [userID] (owner or admin) mutes a member for [seconds]; 0 lifts the mute. Returns 0 or the error code. */
    internal fun mute(userID: String, groupID: String, memberID: String, seconds: Int): Int {
        val group = groups[groupID] ?: return ERR_GROUP_NOT_FOUND
        val member = group.members[memberID] ?: return ERR_INVALID_PARAMETERS
        if (roleOf(group, userID) <= member.role) return ERR_PERMISSION_DENIED
        member.muteUntil = if (seconds > 0) now() + seconds else 0
        return 0
    }

    /** [userID] leaves the group; the owner can't. Returns 0 or the error code. */
    internal fun quit(userID: String, groupID: String): Int {
        val group = groups[groupID] ?: return ERR_GROUP_NOT_FOUND
        when (roleOf(group, userID)) {
            0 -> return ERR_PERMISSION_DENIED
            V2TIM_GROUP_MEMBER_ROLE_OWNER -> return ERR_OWNER_CANNOT_QUIT
        }
        group.members.remove(userID)
        changed()
        return 0
    }

    /** [userID] (owner or admin) changes the group's name, notice or avatar. Returns 0 or the error code. */
    internal fun setGroupInfo(userID: String, info: V2TIMGroupInfo): Int {
        val group = info.groupID?.let { groups[it] } ?: return ERR_GROUP_NOT_FOUND
        if (roleOf(group, userID) < V2TIM_GROUP_MEMBER_ROLE_ADMIN) return ERR_PERMISSION_DENIED
        info.groupName?.let { group.groupName = it }
        info.notification?.let { group.notification = it }
        info.faceUrl?.let { group.faceUrl = it }
        changed()
        return 0
    }

    // ---- users, for the logged-in user ----

    internal fun login(userID: String) {
        user(userID)
        loginUser = userID
        changed()
    }

    internal fun setSelfInfo(userID: String, info: V2TIMUserFullInfo) {
        user(userID).apply {
            info.nickName?.let { nickName = it }
            info.faceUrl?.let { faceUrl = it }
        }
        changed()
    }

    internal fun setRemark(userID: String, otherID: String, remark: String) {
        user(userID).remarks[otherID] = remark
        changed()
    }

    /** Other users as [userID] knows them. */
    internal fun friendsInfo(userID: String, otherIDs: List<String>): MutableList<V2TIMFriendInfo> =
        otherIDs.map { id ->
            V2TIMFriendInfo().apply {
                this.userID = id
                friendRemark = users[userID]?.remarks?.get(id) ?: ""
                userProfile = V2TIMUserFullInfo().apply {
                    this.userID = id
                    nickName = users[id]?.nickName ?: ""
                    faceUrl = users[id]?.faceUrl ?: ""
                }
            }
        }.toMutableList()
}
