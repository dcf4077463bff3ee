package error

/** The same class as [app.error.ErrorMapper]. */
typealias ErrorMapper = app.error.ErrorMapper
