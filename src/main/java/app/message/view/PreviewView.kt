package app.message.view

/** 会话列表页的视图，即 [app.chat.callback.MessageSeenListener]。 */
typealias PreviewView = app.chat.callback.MessageSeenListener
