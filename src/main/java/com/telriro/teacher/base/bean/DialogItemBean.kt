package com.telriro.teacher.base.bean

import androidx.annotation.ColorRes

/**
 * Dialog item bean
 */
data class DialogItemBean(
    var id: String,
    val text: String,
    @ColorRes var textColor: Int
)
