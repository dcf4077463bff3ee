package app.network

/** The same class as [request.RequestParams]. */
typealias RequestParams = request.RequestParams
