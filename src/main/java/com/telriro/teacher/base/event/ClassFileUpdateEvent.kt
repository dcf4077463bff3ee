/*
 * Immutable event payload of a type code plus optional file id and remark strings.
 */
package com.telriro.teacher.base.event

data class ClassFileUpdateEvent(val type:Int,val fileId:String ="", val remark:String = ""):BaseEvent()
