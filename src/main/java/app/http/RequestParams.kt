package app.http

/** The same class as [request.RequestParams]. */
typealias RequestParams = request.RequestParams
