package app.data

/** The same class as [request.JsonUtils]. */
typealias JsonUtils = request.JsonUtils
