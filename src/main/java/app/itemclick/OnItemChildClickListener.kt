package app.itemclick

/** 列表项里子控件的点击，即 BaseRecyclerViewAdapterHelper 的 [com.chad.library.adapter.base.listener.OnItemChildClickListener]。 */
typealias OnItemChildClickListener = com.chad.library.adapter.base.listener.OnItemChildClickListener
