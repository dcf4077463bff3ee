package app.message

/** 设置管理员页的 presenter，即 [mvp.GroupManagerViewModel]。 */
typealias GroupManagerViewModel = mvp.GroupManagerViewModel
