/*
 * Holds one group member's profile fields; each has a default, so an empty instance can be built
 * and filled in later.
 */
package com.telriro.teacher.base.bean

data class GroupMemberModel(
    var name: String? = null,
    var headPicture: String? = null,
    var userId: String? = null,
    var letters: String? = null,
    var state: String? = null,
    var sex: String? = null,
    var onwer: Boolean = false,
    var isMe: Boolean = false,
    var loginTime: Long = 0
)
