package app.consumer

/**
 * ShareResultConsumer 的 kind 0：即 [LoadPresenter2]，与 LoadResultConsumer 的 kind 0 是同一对
 * 成功、失败回调。
 */
typealias StudyPresenter = LoadPresenter2
