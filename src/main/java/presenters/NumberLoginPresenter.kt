package presenters

import app.presenter2.BasePresenter
import app.view.DataView

/**
 * 账号密码登录：登录结果交给 [DataView]
 */
class NumberLoginPresenter : BasePresenter<DataView>()
