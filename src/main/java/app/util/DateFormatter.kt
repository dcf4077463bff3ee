package app.util

/** The same class as [util.DateFormatter]. */
typealias DateFormatter = util.DateFormatter
