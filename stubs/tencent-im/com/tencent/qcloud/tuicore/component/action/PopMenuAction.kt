// Stand-in for TUIKit's TUICore (com.tencent.qcloud.tuicore): one entry of a pop-up menu.
package com.tencent.qcloud.tuicore.component.action

/**
 * One pop-up menu entry: its label and what it does. Every entry is given its listener before the
 * menu shows.
 */
class PopMenuAction {
    var actionName: String? = null
    lateinit var actionClickListener: PopActionClickListener
}
