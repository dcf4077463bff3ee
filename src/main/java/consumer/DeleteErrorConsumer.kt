package consumer

/** The class album's photo deletion error: [app.consumer.ShareResultConsumer] with the album's presenter reports it. */
typealias DeleteErrorConsumer = app.consumer.ShareResultConsumer
