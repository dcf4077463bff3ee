package app.report

/**
 * 班级主页的数据层。ItemPresenter 懒创建它；请求经 ApiServiceHolder.service 发出。
 */
class ClassModel
