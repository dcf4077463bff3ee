package com.telriro.teacher.base.event

/**
 * 音频评分结果
 */
data class RecordResultEvent(
    var wordId: String,
    var position: Int
) : BaseEvent()
