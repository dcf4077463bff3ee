package app.report

/**
 * 班级学员列表的数据层。DetailPresenter 懒创建它；请求经 ApiServiceHolder.service 发出。
 */
class DetailRepository
