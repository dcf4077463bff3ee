package app.model

/**
 * 资源文件夹界面的数据来源。请求经由 app.rx.ApiServiceHolder 发出，这里没有成员。
 */
class DataRepository
