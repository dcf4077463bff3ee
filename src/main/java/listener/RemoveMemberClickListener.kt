package listener

/** 移除群成员页“移除”按钮的点击，即 [app.classmanager.callback.ViewActionHandler]。 */
typealias RemoveMemberClickListener = app.classmanager.callback.ViewActionHandler
