package n5

/**
 * 课程界面的数据来源。课程界面经由 app.rx.ApiServiceHolder 直接发出请求，这里没有成员。
 */
class RetrofitDataManager
