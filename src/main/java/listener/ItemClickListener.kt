package listener

/** The adapter item-click listener of BaseRecyclerViewAdapterHelper. */
typealias ItemClickListener = com.chad.library.adapter.base.listener.OnItemClickListener
