package errorhandling

/** The same class as [app.error.ErrorMapper]. */
typealias ErrorMapper = app.error.ErrorMapper
