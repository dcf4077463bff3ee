// Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): other users' profiles and the logged-in user's remarks.
package com.tencent.imsdk.v2

import com.tencent.imsdk.v2.V2TIMManager.Companion.notLoggedIn

/**
 * Other users as the logged-in user knows them, on the in-memory IMService.
 */
class V2TIMFriendshipManager private constructor() {

    /** Profile and remark of each user asked for. */
    fun getFriendsInfo(userIDList: List<String>, callback: V2TIMValueCallback<MutableList<V2TIMFriendInfo>>?) {
        val me = IMService.loginUser ?: return notLoggedIn(callback)
        callback?.onSuccess(IMService.friendsInfo(me, userIDList))
    }

    /** Sets the logged-in user's remark for [info]'s user. */
    fun setFriendInfo(info: V2TIMFriendInfo, callback: V2TIMCallback?) {
        val me = IMService.loginUser ?: return notLoggedIn(callback)
        val userID = info.userID
        if (userID.isNullOrEmpty()) return callback?.onError(IMService.ERR_INVALID_PARAMETERS, "userID is empty") ?: Unit
        IMService.setRemark(me, userID, info.friendRemark ?: "")
        callback?.onSuccess()
    }

    internal companion object {
        val instance = V2TIMFriendshipManager()
    }
}
