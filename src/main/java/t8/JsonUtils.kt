package t8

/** The same class as [request.JsonUtils]. */
typealias JsonUtils = request.JsonUtils
