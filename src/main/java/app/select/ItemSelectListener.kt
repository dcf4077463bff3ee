package app.select

/** The minute wheel of the time range popup: [app.classmanager.callback.ViewEventListener] handles it. */
typealias ItemSelectListener = app.classmanager.callback.ViewEventListener
