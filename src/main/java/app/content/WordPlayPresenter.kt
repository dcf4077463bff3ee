package app.content

/** 会话列表页的 presenter，即 [x5.WordPlayPresenter]。 */
typealias WordPlayPresenter = x5.WordPlayPresenter
