package callback

/** The view of the transfer-in screen: search results (onLink) and the submit result (onCreate). */
typealias TransferInStudentCallback = app.base.listener.MessageCallback
