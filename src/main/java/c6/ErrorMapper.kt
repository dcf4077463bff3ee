package c6

/** The same class as [app.error.ErrorMapper]. */
typealias ErrorMapper = app.error.ErrorMapper
