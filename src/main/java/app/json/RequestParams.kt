package app.json

/** The same class as [request.RequestParams]. */
typealias RequestParams = request.RequestParams
