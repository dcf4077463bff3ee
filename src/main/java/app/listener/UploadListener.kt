package app.listener

/** The result of a file upload: the same callback as [app.callback.UploadCallback]. */
typealias UploadListener = app.callback.UploadCallback
