/*
 * Mutable share option with an id, a drawable resource and a name; @JvmStatic lets Java call
 * newInstance without going through Companion.
 */
package com.telriro.teacher.base.bean

import androidx.annotation.DrawableRes

data class ShareItemInfo(var id: String, @DrawableRes var resId: Int, var name: String) {
    companion object {
        @JvmStatic
        fun newInstance(id: String, @DrawableRes resId: Int, name: String): ShareItemInfo {
            return ShareItemInfo(id, resId, name)
        }
    }
}
