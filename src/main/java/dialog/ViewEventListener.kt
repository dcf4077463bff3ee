package dialog

/** 会话列表长按菜单“置顶”的处理，即 [app.dialog.ViewEventListener]。 */
typealias ViewEventListener = app.dialog.ViewEventListener
