/*
 * EventBus payload whose only field is a type code the caller must supply.
 */
package com.telriro.teacher.base.event

data class AddStudentEvent(var type: Int) : BaseEvent()
