/*
 * View contract for screens that receive the list of main items to display.
 */
package app.main.contract

import com.telriro.teacher.mvp.user.model.bean.MainItemInfo
import app.presenter2.BaseView

interface MainItemsView : BaseView {
    fun showMainItems(items: List<MainItemInfo>)
}
