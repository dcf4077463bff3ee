package app.itemclick

/** The adapter child-click listener of BaseRecyclerViewAdapterHelper, under the name these callers import. */
typealias OnItemChildClickListener = com.chad.library.adapter.base.listener.OnItemChildClickListener
