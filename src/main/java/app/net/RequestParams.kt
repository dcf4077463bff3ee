package app.net

/** The same class as [request.RequestParams]. */
typealias RequestParams = request.RequestParams
