package app.model

/**
 * 机构教师请求的数据源，由 app.consumer.RequestPresenter 在第一次使用时创建；
 * 请求本身经 app.rx.ApiServiceHolder.service 发出。
 */
class RequestModel2
