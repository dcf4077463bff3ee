// Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): one member of a group.
package com.tencent.imsdk.v2

/** One member of a group; the names are empty when not set. */
class V2TIMGroupMemberFullInfo internal constructor(val userID: String) {
    var nickName: String = ""
        internal set
    var nameCard: String = ""
        internal set
    var faceUrl: String = ""
        internal set
    /** One of the V2TIM_GROUP_MEMBER_ROLE_* values. */
    var role: Int = V2TIM_GROUP_MEMBER_ROLE_MEMBER
        internal set
    /** End of the member's mute in seconds; 0 when not muted. */
    var muteUntil: Long = 0
        internal set
    /** Join time in seconds. */
    var joinTime: Long = 0
        internal set

    companion object {
        const val V2TIM_GROUP_MEMBER_FILTER_ALL = 0
        const val V2TIM_GROUP_MEMBER_FILTER_OWNER = 1
        const val V2TIM_GROUP_MEMBER_FILTER_ADMIN = 2
        const val V2TIM_GROUP_MEMBER_FILTER_COMMON = 4

        const val V2TIM_GROUP_MEMBER_ROLE_MEMBER = 200
        const val V2TIM_GROUP_MEMBER_ROLE_ADMIN = 300
        const val V2TIM_GROUP_MEMBER_ROLE_OWNER = 400
    }
}
