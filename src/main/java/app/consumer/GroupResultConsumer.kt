package app.consumer

/** 解散群的结果，即 [LoadResultConsumer] 的群管理页分支。 */
typealias GroupResultConsumer = LoadResultConsumer
