package n1

/** The same class as [request.JsonUtils]. */
typealias JsonUtils = request.JsonUtils
