package app.agency.model

/**
 * 机构管理请求的数据源，由 app.consumer.RefreshPresenter 在第一次使用时创建；
 * 请求本身经 app.rx.ApiServiceHolder.service 发出。
 */
class AgencyApiService
