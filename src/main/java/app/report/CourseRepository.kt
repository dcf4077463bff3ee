package app.report

/**
 * 课程记录的数据层。CoursePresenter 懒创建它；请求经 ApiServiceHolder.service 发出。
 */
class CourseRepository
