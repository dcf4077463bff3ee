package event

/** The class file list's taps: the same listener as [app.classmanager.callback.ViewEventListener]. */
typealias ViewEventListener = app.classmanager.callback.ViewEventListener
