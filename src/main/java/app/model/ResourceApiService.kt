package app.model

/**
 * 教学资源类型界面的数据来源。请求经由 app.rx.ApiServiceHolder 发出，这里没有成员。
 */
class ResourceApiService
