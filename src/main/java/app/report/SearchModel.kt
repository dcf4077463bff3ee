package app.report

/**
 * 搜索的数据层。HistoryPresenter 懒创建它；请求经 ApiServiceHolder.service 发出。
 */
class SearchModel
