package itemclick

/** 我的群列表的点击，即 [app.ui.listener.ViewEventDispatcher]。 */
typealias MyGroupItemClickListener = app.ui.listener.ViewEventDispatcher
