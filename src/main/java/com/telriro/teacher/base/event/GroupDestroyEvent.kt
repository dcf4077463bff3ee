package com.telriro.teacher.base.event

/**
 * Description：班级被解散事件
 */
data class GroupDestroyEvent(var type: Int = 0, val groupId: String) : BaseEvent()
