package u8

import com.telriro.teacher.base.event.BaseEvent

/**
 * 登录状态变化：type 0 为已登录，1 为已退出
 */
class LoginEvent(var type: Int) : BaseEvent()
