package consumer

/** The class's levels for the term summary filter: [app.consumer.LoadResultConsumer] with the summary's presenter hands them to onFinish. */
typealias LevelListResultConsumer = app.consumer.LoadResultConsumer
