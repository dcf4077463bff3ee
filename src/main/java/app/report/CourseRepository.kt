package app.report

/**
 * 班级相册页面（CoursePresenter）的数据，请求经由共用的 ApiService；presenter 取用它以在请求前建立数据层，它自己没有方法
 */
class CourseRepository
