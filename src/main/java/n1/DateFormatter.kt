package n1

/** The same class as [util.DateFormatter]. */
typealias DateFormatter = util.DateFormatter
