package consumer

/** Result of loading a grammar point: kind 20 of [app.consumer.LoadResultConsumer] (onLoadMore). */
typealias DetailResultConsumer = app.consumer.LoadResultConsumer
