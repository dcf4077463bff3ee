package listener

/** Taps on the transfer-in screen's class list: the screen's branch of ViewEventListener. */
typealias TransferInStudentItemListener = app.classmanager.callback.ViewEventListener
