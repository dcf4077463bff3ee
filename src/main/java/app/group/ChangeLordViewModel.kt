package app.group

/** 转让群主页的 presenter，即 [app.presenter.ChangeLordViewModel]。 */
typealias ChangeLordViewModel = app.presenter.ChangeLordViewModel
