package app.message.view

/** 群资料与设置页的视图，即 [app.chat.callback.MessageEventListener]。 */
typealias PreviewListView = app.chat.callback.MessageEventListener
