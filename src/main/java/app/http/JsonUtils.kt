package app.http

/** The same class as [request.JsonUtils]. */
typealias JsonUtils = request.JsonUtils
