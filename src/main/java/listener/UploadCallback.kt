package listener

/** The analysis screen's upload callback, [app.analyze.listener.UploadCallback]. */
internal typealias UploadCallback = app.analyze.listener.UploadCallback
