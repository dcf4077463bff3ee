package app.group

/** 群资料与设置页的 presenter，即 [mvp.ContentPresenter]。 */
typealias ContentPresenter = mvp.ContentPresenter
