package app.itemclick

/** A tap on a view inside a list row: the list adapter's own item-child-click listener. */
typealias OnItemChildClickListener = com.chad.library.adapter.base.listener.OnItemChildClickListener
