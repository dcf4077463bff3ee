package total

/** Item click of the grammar type list: kind 13 of [app.classmanager.callback.ViewEventListener]. */
typealias TotalItemClickListener = app.classmanager.callback.ViewEventListener
