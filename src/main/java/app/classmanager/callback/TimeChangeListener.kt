package app.classmanager.callback

/**
 * 补录行的上课时间回调：与 [TimeRangePickListener] 是同一个类（写入该行的起止时间与课时，刷新该行与提交状态）。
 */
typealias TimeChangeListener = TimeRangePickListener
