/*
 * Presenter for a MainItemsView, holding a PrivilegeRepository that is created on first access.
 */
package app.presenter

import app.main.contract.MainItemsView
import app.menu.privilege.PrivilegeRepository
import app.presenter2.BasePresenter

class ConfigPresenter : BasePresenter<MainItemsView>() {

    val api: PrivilegeRepository by lazy { PrivilegeRepository() }
}
