package app.agency.model

/**
 * VIP 名额与激活记录请求的数据源，由 app.consumer.LoadPresenter2 在第一次使用时创建；
 * 请求本身经 app.rx.ApiServiceHolder.service 发出。
 */
class ActivationVipRecordRepository
