package app.itemclick

/** A tap on a list row: the list adapter's own item-click listener. */
typealias OnItemClickListener = com.chad.library.adapter.base.listener.OnItemClickListener
