package app.consumer

/** 移除群成员出错，即 [LoadResultConsumer] 的移除群成员页分支。 */
typealias MemberRemoveErrorConsumer = LoadResultConsumer
