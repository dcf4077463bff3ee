/*
 * Implemented by callers that set up XTabLayout tabs one index at a time.
 */
package app.tab

import com.androidkun.xtablayout.XTabLayout

/**
 * 为第 position 个标签设置内容
 */
interface OnTabConfigureListener {
    fun configureTab(tab: XTabLayout.Tab, position: Int)
}
