package app.itemclick

/** The adapter item-click listener of BaseRecyclerViewAdapterHelper, under the name these callers import. */
typealias OnItemClickListener = com.chad.library.adapter.base.listener.OnItemClickListener
