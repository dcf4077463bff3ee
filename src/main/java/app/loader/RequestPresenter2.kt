package app.loader

/**
 * SwitchConsumer 对 [RequestPresenter] 的称呼：RequestPresenter.update 把自己交给
 * SwitchConsumer（kind 3，请求失败）。
 */
typealias RequestPresenter2 = RequestPresenter
