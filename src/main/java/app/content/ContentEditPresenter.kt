package app.content

/** 群成员资料页的 presenter，即 [app.presenter.ContentEditPresenter]。 */
typealias ContentEditPresenter = app.presenter.ContentEditPresenter
