// Stand-in for TUIKit's TUICore (com.tencent.qcloud.tuicore): the click handler of a pop-up menu entry.
package com.tencent.qcloud.tuicore.component.action

/**
 * Runs a pop-up menu entry for the list item at [position], whose data is [data].
 */
interface PopActionClickListener {
    fun onActionClick(position: Int, data: Any?)
}
