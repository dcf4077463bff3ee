/*
 * Maps each row to layout type 1 or 2 from its "type" key, defaulting to 2; LeftAdapter registers
 * layouts for 1 and 2.
 */
package com.telriro.teacher.ui.classManager.fragment

import com.chad.library.adapter.base.delegate.BaseMultiTypeDelegate
import app.util2.getValueOrDefault

class LeftItemTypeProvider : BaseMultiTypeDelegate<Map<String, Any>>() {

    override fun getItemType(data: List<Map<String, Any>>, position: Int): Int {
        val type = data[position]
        return type.getValueOrDefault("type", 2).toInt()
    }
}
