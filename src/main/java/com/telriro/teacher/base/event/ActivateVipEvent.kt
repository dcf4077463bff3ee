/*
 * Carries an integer type and an optional nullable-valued map as an EventBus event.
 */
package com.telriro.teacher.base.event

data class ActivateVipEvent(var type:Int,var dataMap:HashMap<String,Any?>? = null):BaseEvent()
