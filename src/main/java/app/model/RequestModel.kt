package app.model

/**
 * 账户收益与提现请求的数据源，由 app.consumer.LoadPresenter 在第一次使用时创建；
 * 请求本身经 app.rx.ApiServiceHolder.service 发出。
 */
class RequestModel
