package app.rx

/** The same class as [app.function.ActionConsumer]. */
typealias ActionConsumer = app.function.ActionConsumer
