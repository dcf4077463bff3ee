package com.telriro.teacher.base.listener

import com.google.android.material.appbar.AppBarLayout
import kotlin.math.abs

// 滑动状态+偏移量监听
abstract class AppBarStateListener : AppBarLayout.OnOffsetChangedListener {


    var state = AppBarState.IDLE

    enum class AppBarState {
        /** 顶部  */
        EXPANDED,

        /** 折叠  */
        COLLAPSED,

        /** 中间  */
        IDLE
    }

    /**
     * onStateChanged fires only on a transition and before state is updated, so this.state still
     * holds the old value there. onScrollProgress fires on every offset.
     */
    override fun onOffsetChanged(appBarLayout: AppBarLayout, offset: Int) {
        val newState: AppBarState
        // Offset is 0 when fully expanded and grows negative as the bar collapses.
        if (offset == 0) {
            newState = AppBarState.EXPANDED
            if (this.state != newState) {
                onStateChanged(appBarLayout, newState, offset)
            }
        } else if (abs(offset) >= appBarLayout.totalScrollRange) {
            newState = AppBarState.COLLAPSED
            if (this.state != newState) {
                onStateChanged(appBarLayout, newState, offset)
            }
        } else {
            newState = AppBarState.IDLE
            if (this.state != newState) {
                onStateChanged(appBarLayout, newState, offset)
            }
        }
        this.state = newState
        // Example: range 300 and offset -150 give IDLE and onScrollProgress(300, 150).
        onScrollProgress(appBarLayout.totalScrollRange, abs(offset))
    }

    /**
     * @param state          the new state the appBarLayout goes into
     * @param offset         the current vertical offset of appBarLayout
     */
    abstract fun onStateChanged(
        appBarLayout: AppBarLayout,
        state: AppBarState,
        offset: Int
    )

    /**
     * @param maxScrollRange totalScrollRange of AppBarLayout
     * @param currentScroll  the absolute current vertical offset of appBarLayout
     */
    abstract fun onScrollProgress(maxScrollRange: Int, currentScroll: Int)

}
