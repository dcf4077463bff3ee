package app.report

/**
 * 班级列表与创建班级的数据层。SubmitPresenter 懒创建它；请求经 ApiServiceHolder.service 发出。
 */
class ClassModel2
