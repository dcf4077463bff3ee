/*
 * Event carrying just a mutable integer type code.
 */
package com.telriro.teacher.base.event

data class UpdateEvent(var type: Int): BaseEvent()
