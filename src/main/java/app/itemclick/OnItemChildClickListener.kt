package app.itemclick

/** The adapter item-child-click listener of BaseRecyclerViewAdapterHelper. */
typealias OnItemChildClickListener = com.chad.library.adapter.base.listener.OnItemChildClickListener
