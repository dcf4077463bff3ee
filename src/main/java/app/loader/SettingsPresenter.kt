package app.loader

/** 学员资料界面（DetailCallback）的 presenter：即 [ClassPresenter]。 */
typealias SettingsPresenter = ClassPresenter
