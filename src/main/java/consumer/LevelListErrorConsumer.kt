package consumer

/** An error while loading the term summary filter's levels: [app.consumer.ShareResultConsumer] reports it. */
typealias LevelListErrorConsumer = app.consumer.ShareResultConsumer
