package app.consumer

/**
 * ShareResultConsumer 的 kind 1：即本包的 [RequestPresenter]，与 LoadResultConsumer 的 kind 1
 * 是同一对成功、失败回调。
 */
typealias ReportPresenter = RequestPresenter
