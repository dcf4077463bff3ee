package app.message.view

/** 移除群成员页的视图，即 [app.chat.callback.MessageHideListener]。 */
typealias QuestionDeleteView = app.chat.callback.MessageHideListener
