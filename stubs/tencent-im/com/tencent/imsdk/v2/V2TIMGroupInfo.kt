// Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): a group's profile.
package com.tencent.imsdk.v2

/**
 * A group's profile. Read from getGroupsInfo; made by the caller for setGroupInfo, where the
 * fields left null stay as they are.
 */
class V2TIMGroupInfo {
    var groupID: String? = null
    var groupName: String? = null
    var notification: String? = null
    var faceUrl: String? = null
    /** "Work", "Public", "Meeting" or "AVChatRoom". */
    var groupType: String? = null
        internal set
    /** User id of the owner. */
    var owner: String? = null
        internal set
    var memberCount: Int = 0
        internal set
}
