package contract

import app.presenter2.BaseView
import request.RequestParams

/**
 * 推广优惠码界面的回调，由 app.exam.ExamPresenter 持有。
 */
interface ExamView : BaseView {

    /** 查询优惠码的结果 */
    fun onPromoCodeResult(data: RequestParams) {}

    /** 刷新优惠码的结果 */
    fun onPromoCodeRefreshed(data: RequestParams) {}

    /** ViewUpdateConsumer 送来的数据 */
    fun showExam(data: RequestParams) {}
}
