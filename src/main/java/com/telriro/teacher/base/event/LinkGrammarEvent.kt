package com.telriro.teacher.base.event

/**
 * Description：链接语法点
 */
data class LinkGrammarEvent(
    var type: Int,
    var position: Int,
    var map: HashMap<String, Any?>
) : BaseEvent()
