package app.consumer

import app.presenter2.BasePresenter
import x4.CourseView

/**
 * 我的账户界面（AccountDetailActivity）的 presenter：账户信息、支付宝授权信息与绑定的结果
 * 经 [AccountConsumer]、[AuthStrConsumer] 及其错误端交给 [CourseView]。
 */
class CourseListPresenter : BasePresenter<CourseView>()
