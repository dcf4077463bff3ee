package app.classmanager.callback

/**
 * 确认删除补录行：与 [RefreshAfterRemoveAction] 是同一个类（移除该行后重算提交状态）。
 */
typealias DeleteRecordAction = RefreshAfterRemoveAction
