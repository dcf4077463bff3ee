package com.telriro.teacher.base.event

/**
 * Description：组员变更事件
 */
data class GroupMembersChangeEvent(val type: Int = 0) : BaseEvent()
