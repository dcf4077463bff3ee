package consumer

/** The class album's photo deletion result: [app.consumer.LoadResultConsumer] with the album's presenter hands it to onDismiss. */
typealias DeleteResultConsumer = app.consumer.LoadResultConsumer
