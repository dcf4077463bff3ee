package group

/** 群管理页的 presenter，即 [mvp.GroupManagePresenter]。 */
typealias GroupListPresenter = mvp.GroupManagePresenter
