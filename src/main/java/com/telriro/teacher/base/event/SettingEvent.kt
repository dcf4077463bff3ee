/*
 * Event whose only payload is a mutable integer type code.
 */
package com.telriro.teacher.base.event

data class SettingEvent(var type: Int) : BaseEvent()
