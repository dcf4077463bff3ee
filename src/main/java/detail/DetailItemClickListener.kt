package detail

/** Item click of the grammar search result: kind 12 of [app.dialog.ViewEventListener]. */
typealias DetailItemClickListener = app.dialog.ViewEventListener
