package app.annotation

/** 页面订阅 EventBus 的标记，即 [app.callback.ActivityRoute]。 */
typealias BindEventBus = app.callback.ActivityRoute
