/*
 * Single-field EventBus payload whose type code stays zero unless it is set.
 */
package com.telriro.teacher.base.event

data class AdditionalEvent(var type:Int = 0):BaseEvent()
