package app.loader

/** 班级列表与创建班级界面（HomeCallback）的 presenter：即 [SubmitPresenter]。 */
typealias StatusPresenter = SubmitPresenter
