package app.upload

/** The upload callback of upload.FileUploadHelper, [app.callback.UploadCallback]. */
typealias UploadListener = app.callback.UploadCallback
