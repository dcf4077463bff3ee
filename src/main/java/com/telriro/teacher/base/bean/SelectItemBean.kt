/*
 * Immutable selectable item with text, an id and a text color that defaults to white.
 */
package com.telriro.teacher.base.bean

import android.graphics.Color
import androidx.annotation.ColorInt

data class SelectItemBean(
    val text: String,
    val id: String,
    @ColorInt val textColor: Int = Color.WHITE
)
