/*
 * Event holding a read-only integer type that defaults to 0.
 */
package com.telriro.teacher.base.event

class StudentExchangeClassEvent(val type: Int = 0) : BaseEvent()
