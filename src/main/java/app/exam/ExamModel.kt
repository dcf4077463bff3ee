package app.exam

/**
 * 推广优惠码请求的数据源，由 [ExamPresenter] 在第一次使用时创建；
 * 请求本身经 app.rx.ApiServiceHolder.service 发出。
 */
class ExamModel
