package group

/** 批量添加群成员页的 presenter，即 [app.presenter.GroupAddPresenter]。 */
typealias GroupAddPresenter = app.presenter.GroupAddPresenter
