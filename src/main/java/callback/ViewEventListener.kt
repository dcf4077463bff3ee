package callback

/** 会话列表长按菜单“删除”的处理，即 [app.classmanager.callback.ViewEventListener]。 */
typealias ViewEventListener = app.classmanager.callback.ViewEventListener
