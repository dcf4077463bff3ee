package app.itemclick

/** 列表项的点击，即 BaseRecyclerViewAdapterHelper 的 [com.chad.library.adapter.base.listener.OnItemClickListener]。 */
typealias OnItemClickListener = com.chad.library.adapter.base.listener.OnItemClickListener
