/*
 * Lists three load-status values that carry no data.
 */
package com.telriro.teacher.base.bean

enum class LoadStatus {
    LAYOUT, REFRESH, OPERATE
}
