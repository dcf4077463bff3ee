package consumer

/** Error of loading a grammar point: kind 20 of [app.consumer.ShareResultConsumer]. */
typealias DetailErrorConsumer = app.consumer.ShareResultConsumer
