/*
 * Wraps ViewPager so that touch interception and touch handling pass to ViewPager only while
 * pagingEnabled is true. Otherwise both return false, and swipes do not change pages.
 */
package com.telriro.teacher.view.customView

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class CustomViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {

    /**
     * The renamed JVM setter avoids a clash with setPagingEnabled, which has the same signature.
     */
    @set:JvmName("changePagingEnabled")
    var pagingEnabled: Boolean = false

    /** Turns swiping between pages on or off: [pagingEnabled]. */
    fun setPagingEnabled(enabled: Boolean) {
        pagingEnabled = enabled
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return if (this.pagingEnabled) {
            super.onInterceptTouchEvent(event)
        } else {
            false
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return if (this.pagingEnabled) {
            super.onTouchEvent(event)
        } else {
            false
        }
    }
}
