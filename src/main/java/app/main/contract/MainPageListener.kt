package app.main.contract

import network.RequestParams
import app.presenter2.BaseView

/**
 * Each paging callback gets the RequestParams of the request involved.
 */
interface MainPageListener : BaseView {
    fun onStart(paging: RequestParams) {}
    fun onSuccess(paging: RequestParams) {}
    fun onFailure(paging: RequestParams) {}

    fun onRefresh(paging: RequestParams) {}
    fun onLoadMore(paging: RequestParams) {}

    /** 修改昵称的结果 */
    fun onSetNickNameResult(data: RequestParams) {}

    /** 修改密码的结果 */
    fun onChangePasswordResult(data: RequestParams) {}

    /** 发送短信验证码的结果 */
    fun onSendSmsCodeResult(data: RequestParams) {}

    /** 重置密码的结果 */
    fun onResetPasswordResult(data: RequestParams) {}
}
