/*
 * Data class pairing a clicked chat message with its position; unlike the other events here, it
 * does not extend BaseEvent.
 */
package com.telriro.teacher.base.event

import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean

data class TIMMessageClickEvent(val message: TUIMessageBean,val position:Int)
