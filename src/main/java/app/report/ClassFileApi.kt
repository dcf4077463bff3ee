package app.report

/**
 * 班级文件的数据层。DataPresenter2 懒创建它；请求经 ApiServiceHolder.service 发出。
 */
class ClassFileApi
