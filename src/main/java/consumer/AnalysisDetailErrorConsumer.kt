package consumer

/** Error of loading a question for analysis: kind 19 of [app.consumer.ShareResultConsumer]. */
typealias AnalysisDetailErrorConsumer = app.consumer.ShareResultConsumer
