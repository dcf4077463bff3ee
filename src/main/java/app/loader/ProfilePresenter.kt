package app.loader

/**
 * 添加上课记录（CartCallback）的 presenter：即 [ReviewPresenter]。LoadResultConsumer 的 kind 6
 * 与 ShareResultConsumer 的 kind 6（ReviewPresenter）是同一对成功、失败回调。
 */
typealias ProfilePresenter = ReviewPresenter
