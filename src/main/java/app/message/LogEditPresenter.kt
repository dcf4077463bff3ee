package app.message

/** 移除群成员页的 presenter，即 [presenter.LogEditPresenter]。 */
typealias LogEditPresenter = presenter.LogEditPresenter
