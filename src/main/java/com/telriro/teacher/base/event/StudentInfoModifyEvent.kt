package com.telriro.teacher.base.event

/**
 * 学生信息编辑完成后发送该事件
 */
data class StudentInfoModifyEvent(val type: Int = 0): BaseEvent()
