/*
 * Carries a fixed type code and a mutable background path through EventBus.
 */
package com.telriro.teacher.base.event

data class ClassSetBgImageEvent(val type:Int, var bgPath:String):BaseEvent()
