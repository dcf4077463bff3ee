package presenters

import app.presenter2.BasePresenter
import app.view.ErrorDataView

/**
 * 短信登录：发送验证码与登录的结果交给 [ErrorDataView]
 */
class PhoneLoginPresenter : BasePresenter<ErrorDataView>()
