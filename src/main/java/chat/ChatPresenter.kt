package chat

/**
 * ShareResultConsumer 的 kind 18：即 [app.holder2.LazyHolder]，与 LoadResultConsumer 的 kind 18
 * 是同一对成功、失败回调。
 */
typealias ChatPresenter = app.holder2.LazyHolder
