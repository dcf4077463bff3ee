package helper

/** The same class as [util.DateFormatter]. */
typealias DateFormatter = util.DateFormatter
