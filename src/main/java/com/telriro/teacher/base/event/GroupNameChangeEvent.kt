package com.telriro.teacher.base.event

/**
 * Description：组名更改事件
 */
data class GroupNameChangeEvent(val type: Int = 0, var groupName: String) : BaseEvent()
