package app.exam

import app.presenter2.BasePresenter
import contract.ExamView

/**
 * 推广优惠码界面（PromoCodeActivity）的 presenter：查询与刷新优惠码的结果交给 [ExamView]。
 */
class ExamPresenter : BasePresenter<ExamView>() {
    /**
     * 第一次使用时创建，之后一直复用。
     */
    val model by lazy { ExamModel() }
}
