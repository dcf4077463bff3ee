package app.listener

/** A tap on a list row: the list adapter's own item-click listener. */
typealias ItemClickListener = com.chad.library.adapter.base.listener.OnItemClickListener
