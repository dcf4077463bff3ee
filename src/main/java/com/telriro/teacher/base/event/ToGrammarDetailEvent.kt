package com.telriro.teacher.base.event

/**
 * 跳转到语法测试详情页面
 */
data class ToGrammarDetailEvent(
    var lexiconId: String,
    var typeId: String,
    var grammarId: String,
    var position: Int
):BaseEvent()
