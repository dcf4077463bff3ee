package com.telriro.teacher.base.event

/**
 * @Description：生成试卷成功
 **/
data class MakePaperSuccessEvent(val type: Int = 0) : BaseEvent()
