/*
 * Grammar-point event holding an integer type and an optional value map.
 */
package com.telriro.teacher.base.event

/**
 * Description：语法点事件
 */
data class GrammarEvent(
    var type: Int,
    var dataMap: HashMap<String, Any?>? = null
) : BaseEvent(){
    /**
     * Type codes 1 to 4 for the type field.
     */
    companion object{
        const val TYPE_TO_TOTAL = 2
        const val TYPE_TO_DETAIL_LIST = 3
        const val TYPE_TO_DETAIL = 4
        const val TYPE_TO_GRADE = 1

    }
}
