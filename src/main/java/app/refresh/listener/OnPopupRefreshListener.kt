package app.refresh.listener

/** The load-more of a record list that pages: the refresh layout's own load-more listener. */
typealias OnPopupRefreshListener = com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
