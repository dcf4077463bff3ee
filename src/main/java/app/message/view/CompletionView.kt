package app.message.view

/** 转让群主页的视图，即 [app.chat.callback.MessageDeleteListener]。 */
typealias CompletionView = app.chat.callback.MessageDeleteListener
