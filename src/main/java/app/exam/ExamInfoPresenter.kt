package app.exam

/**
 * SwitchConsumer 的 kind 14：即 [ExamPresenter]，与 ViewUpdateConsumer 的 kind 14 是同一对
 * 成功、失败回调。
 */
typealias ExamInfoPresenter = ExamPresenter
