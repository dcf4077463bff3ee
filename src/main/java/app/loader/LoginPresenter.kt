package app.loader

/**
 * 补录记录界面（LoginCallback）的 presenter：即 [RequestPresenter]，它把自己交给
 * ViewUpdateConsumer（kind 3，onSuccess）。
 */
typealias LoginPresenter = RequestPresenter
