package com.telriro.teacher.base.event

/**
 * Description：是否要显示登录弹窗
 */
data class LoginDialogShowEvent(var isShow: Boolean, var content: String? = null) : BaseEvent()
