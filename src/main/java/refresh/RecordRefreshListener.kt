package refresh

/** Refresh and load-more of the make-up record list: [app.ui.listener.MultiClickListener] handles them. */
typealias RecordRefreshListener = app.ui.listener.MultiClickListener
