/*
 * Event carrying a new nickname for a log id; isSelf defaults false.
 */
package com.telriro.teacher.base.event

data class GroupNickNameUpdateEvent(val logId:String?,val newNickName: String,val isSelf :Boolean = false) : BaseEvent()
