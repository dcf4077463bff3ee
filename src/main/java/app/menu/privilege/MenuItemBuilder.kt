package app.menu.privilege

import com.telriro.teacher.mvp.user.model.bean.MainItemInfo

/**
 * Builds the home page's menu items.
 */
object MenuItemBuilder {

    /**
     * Adds one [MainItemInfo] to the end of [menuList].
     */
    fun addItem(id: Int, bgRes: Int, iconRes: Int, itemName: String, menuList: MutableList<Any>) {
        menuList.add(MainItemInfo(id, bgRes, iconRes, itemName))
    }
}
