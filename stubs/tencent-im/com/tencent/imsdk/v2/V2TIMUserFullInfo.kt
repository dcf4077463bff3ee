// Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): a user's profile.
package com.tencent.imsdk.v2

/** A user's profile; for setSelfInfo the fields left null stay as they are. */
class V2TIMUserFullInfo {
    var userID: String? = null
        internal set
    var nickName: String? = null
    var faceUrl: String? = null
}
