package handler

/** Clicks of the report screens' module picker: app.helpers' ClickDispatcher. */
typealias ModuleClickListener = app.helpers.ClickDispatcher
