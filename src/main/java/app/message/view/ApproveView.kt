package app.message.view

/** 设置管理员页的视图，即 [app.chat.callback.MessageSendListener]。 */
typealias ApproveView = app.chat.callback.MessageSendListener
