package consumer

/** 可移除的群成员列表，即 [app.consumer.ViewUpdateConsumer] 的移除群成员页分支。 */
typealias GroupMembersResultConsumer = app.consumer.ViewUpdateConsumer
