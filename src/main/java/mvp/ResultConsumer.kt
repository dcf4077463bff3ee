package mvp

/** The class album's request results: the same consumer as [app.loader.ResponseConsumer]. */
typealias ResultConsumer = app.loader.ResponseConsumer
