package app.consumer

/** Result of adding a student comment: [LoadResultConsumer] for the comment presenter (onJump). */
typealias AddCommentResultConsumer = LoadResultConsumer
