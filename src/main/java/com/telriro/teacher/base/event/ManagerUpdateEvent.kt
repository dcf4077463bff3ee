/*
 * Event that pairs an integer type code with an optional list of string-keyed maps, which defaults
 * to null.
 */
package com.telriro.teacher.base.event

data class ManagerUpdateEvent(
    var type: Int,
    var dataList: ArrayList<Map<String, Any>>? = null
): BaseEvent()
