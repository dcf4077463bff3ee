package app.report

/**
 * 学期汇总页面（HistoryPresenter）的数据，请求经由共用的 ApiService；presenter 取用它以在请求前建立数据层，它自己没有方法
 */
class SearchModel
