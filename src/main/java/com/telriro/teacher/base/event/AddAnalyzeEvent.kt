/*
 * EventBus payload pairing a type code, zero by default, with a required position.
 */
package com.telriro.teacher.base.event

data class AddAnalyzeEvent(var type:Int =0,var position:Int):BaseEvent()
