package app.report

/**
 * 记录提交的数据层。RequestPresenter 懒创建它；请求经 ApiServiceHolder.service 发出。
 */
class RequestModel
