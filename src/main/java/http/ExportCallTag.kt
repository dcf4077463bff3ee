package http

/** The OkHttp call a request callback is told about. */
typealias ExportCallTag = okhttp3.Call
