package com.telriro.teacher.base.event

/**
 * @Description 学生提问更新消息
 */
data class UpdateQuestionCountEvent(
    val type: Int = 0,
    var count: String = "-1",
    var position: Int = -1
):BaseEvent()
