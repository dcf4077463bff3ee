// Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): another user as the logged-in user knows them.
package com.tencent.imsdk.v2

/** Another user with the logged-in user's remark for them. */
class V2TIMFriendInfo {
    var userID: String? = null
    var friendRemark: String? = null
    /** The user's own profile. */
    var userProfile: V2TIMUserFullInfo = V2TIMUserFullInfo()
        internal set
}
