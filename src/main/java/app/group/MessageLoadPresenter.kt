package app.group

/** 群管理页的 presenter，即 [mvp.GroupManagePresenter]。 */
typealias MessageLoadPresenter = mvp.GroupManagePresenter
