package click

/** The make-up record list's taps: the same listener as [app.dialog.ViewEventListener]. */
typealias ViewEventListener = app.dialog.ViewEventListener
