package com.telriro.teacher.base.event

/**
 * Description：创建人更改事件
 */
data class GroupLordChangeEvent(var type: Int = 0, val groupId: String) : BaseEvent()
