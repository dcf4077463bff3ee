package listener

/** Clicks of the report screens' type picker: app.presenter2's ClickDispatcher. */
typealias ClickDispatcher = app.presenter2.ClickDispatcher
