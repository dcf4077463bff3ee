package consumer

/** Result of loading a question for analysis: kind 19 of [app.consumer.LoadResultConsumer] (onRefresh). */
typealias AnalysisDetailConsumer = app.consumer.LoadResultConsumer
