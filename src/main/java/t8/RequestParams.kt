package t8

/** The same class as [request.RequestParams]. */
typealias RequestParams = request.RequestParams
