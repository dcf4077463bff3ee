package app.action

/** The end-time tap of the time range popup: [app.helpers.ClickDispatcher] handles it. */
typealias DialogAction = app.helpers.ClickDispatcher
