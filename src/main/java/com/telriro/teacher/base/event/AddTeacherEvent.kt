/*
 * Holds a removal flag and a position, -1 by default, for EventBus subscribers.
 */
package com.telriro.teacher.base.event

data class AddTeacherEvent(var isRemove:Boolean = false,var position:Int = -1):BaseEvent()
