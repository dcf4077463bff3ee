package mvp

/** The class album's request errors: the same consumer as [app.loader.ErrorConsumer2]. */
typealias ErrorConsumer = app.loader.ErrorConsumer2
