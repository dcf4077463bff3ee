package app.itemclick

/** The adapter item-click listener of BaseRecyclerViewAdapterHelper. */
typealias OnItemClickListener = com.chad.library.adapter.base.listener.OnItemClickListener
