/*
 * Builds a menu list from the privilege codes saved at login and emits it once to each subscriber.
 * Each recognized code appends one entry with its id, two fixed resource numbers and a label.
 */
package app.menu.privilege

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import app.export.UserSessionStore
import app.net.JsonUtils

object PrivilegeMenuLoader : ObservableOnSubscribe<List<Any>> {
    override fun subscribe(emitter: ObservableEmitter<List<Any>>) {
        val menuList: MutableList<Any> = ArrayList()
        // A missing stored value falls back to an empty JSON array.
        val privileges = JsonUtils.parseList(UserSessionStore.getLoginValue("privileges", "[]"))
        if (privileges != null) {
            // Entries follow the stored order, so codes [5, 2] put item 5 before item 2, and a
            // repeated code adds its item again.
            for (p in privileges) {
                // Codes outside 1 to 11 match no branch and are skipped.
                when (p) {
                    1 -> MenuItemBuilder.addItem(1, 2131230873, 2131558536, "机构管理", menuList)
                    2 -> MenuItemBuilder.addItem(2, 2131230867, 2131558560, "教师管理", menuList)
                    3 -> MenuItemBuilder.addItem(3, 2131230867, 2131558532, "我的账户", menuList)
                    4 -> MenuItemBuilder.addItem(4, 2131230874, 2131558540, "优惠码", menuList)
                    5 -> MenuItemBuilder.addItem(5, 2131230876, 2131558563, "激活VIP", menuList)
                    6 -> MenuItemBuilder.addItem(6, 2131230879, 2131558480, "班级管理", menuList)
                    7 -> MenuItemBuilder.addItem(7, 2131230873, 2131558470, "词库音频录制", menuList)
                    8 -> MenuItemBuilder.addItem(8, 2131230872, 2131558542, "题目解析", menuList)
                    9 -> MenuItemBuilder.addItem(9, 2131230868, 2131558499, "教学资源包", menuList)
                    10 -> MenuItemBuilder.addItem(10, 2131230874, 2131558535, "机构课程", menuList)
                    11 -> MenuItemBuilder.addItem(11, 2131230879, 2131558542, "我的试卷", menuList)
                }
            }
        }
        // Exactly one list is always emitted, even when it is empty.
        val holder = emitter
        holder.onNext(menuList)
        holder.onComplete()
    }
}
