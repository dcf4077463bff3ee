package handler

/** 设置或取消管理员的结果，即 [app.loader.ResultConsumer2] 的设置管理员页分支。 */
typealias ManagerResultConsumer = app.loader.ResultConsumer2
