package com.telriro.teacher.base.event

/**
 * 文档浏览服务初始化完成
 */
data class TBSSdkInitEvent(val isSucceed: Boolean = false) : BaseEvent()
