package app.report

/**
 * 学员转班的数据层。ExtraPresenter 懒创建它；请求经 ApiServiceHolder.service 发出。
 */
class ClassApi
