package app.consumer

/** 解散群出错，即 [ShareResultConsumer] 的群管理页分支。 */
typealias GroupErrorConsumer = ShareResultConsumer
