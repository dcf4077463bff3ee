package app.consumer

/** A class file request's error: [DispatchingConsumer] with the file screens' presenter reports it. */
typealias RequestErrorConsumer = DispatchingConsumer
