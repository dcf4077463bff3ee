package consumer

/** 群成员列表请求出错，即 [app.consumer.SwitchConsumer] 的移除群成员页分支。 */
typealias GroupMembersErrorConsumer = app.consumer.SwitchConsumer
