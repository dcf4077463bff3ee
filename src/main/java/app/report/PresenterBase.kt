package app.report

/**
 * 学员资料的数据层。ClassPresenter 懒创建它；请求经 ApiServiceHolder.service 发出。
 */
class PresenterBase
