package app.base.listener

/** The same class as [request.RequestParams]. */
typealias RequestParams = request.RequestParams
