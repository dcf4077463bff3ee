// Stand-in for XTabLayout (com.androidkun.xtablayout, not served by any registry reachable here): a row of tabs.
package com.androidkun.xtablayout

import android.content.Context
import android.database.DataSetObserver
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager

/**
 * A scrollable row of text tabs with a line under the selected one. Tapping a tab selects it and
 * tells the [OnTabSelectedListener]s; [setupWithViewPager] makes one tab per page, titled with the
 * page title, and keeps the selected tab and the current page in step.
 */
class XTabLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : HorizontalScrollView(context, attrs, defStyleAttr) {

    /**
     * One tab: its [position] in the layout and its text.
     */
    class Tab internal constructor(private val parent: XTabLayout) {
        private var text: CharSequence? = null
        internal val view = TextView(parent.context)

        /** Index of the tab in its layout, or -1 before it is added. */
        var position = -1
            internal set

        fun getText(): CharSequence? = text

        /** Sets the tab's text and shows it. */
        fun setText(text: CharSequence?): Tab {
            this.text = text
            view.text = text
            return this
        }

        /** Makes this the selected tab. */
        fun select() = parent.selectTab(this)

        fun isSelected(): Boolean = parent.selectedTab === this
    }

    /** Told when a tab becomes selected, stops being selected, or is tapped again while selected. */
    interface OnTabSelectedListener {
        fun onTabSelected(tab: Tab?)
        fun onTabUnselected(tab: Tab?)
        fun onTabReselected(tab: Tab?)
    }

    private val strip = LinearLayout(context)
    private val tabs = ArrayList<Tab>()
    private val listeners = ArrayList<OnTabSelectedListener>()
    private val indicatorPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val indicatorHeight = 2 * resources.displayMetrics.density
    private var selectedTab: Tab? = null
    private var viewPager: ViewPager? = null
    private var pageListener: ViewPager.OnPageChangeListener? = null
    private val adapterObserver = object : DataSetObserver() {
        override fun onChanged() = populateFromPager()
    }

    /** Text colour of the tabs that are not selected, and of the selected one (also the line's). */
    var tabTextColor = Color.GRAY
    var selectedTabTextColor = Color.BLACK

    init {
        isHorizontalScrollBarEnabled = false
        isFillViewport = true
        setWillNotDraw(false)
        addView(strip, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /** A new tab, not yet added. */
    fun newTab(): Tab = Tab(this)

    /** Adds [tab] at the end and, when [setSelected] (for the first tab by default), selects it. */
    @JvmOverloads
    fun addTab(tab: Tab, setSelected: Boolean = tabs.isEmpty()) {
        tab.position = tabs.size
        tabs.add(tab)
        tab.view.gravity = Gravity.CENTER
        tab.view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        val pad = (12 * resources.displayMetrics.density).toInt()
        tab.view.setPadding(pad, 0, pad, 0)
        tab.view.setOnClickListener { tab.select() }
        strip.addView(tab.view, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f))
        if (setSelected) selectTab(tab) else updateTabViews()
    }

    fun removeAllTabs() {
        strip.removeAllViews()
        tabs.forEach { it.position = -1 }
        tabs.clear()
        selectedTab = null
    }

    fun getTabAt(index: Int): Tab? = tabs.getOrNull(index)

    fun getTabCount(): Int = tabs.size

    /** Position of the selected tab, or -1. */
    fun getSelectedTabPosition(): Int = selectedTab?.position ?: -1

    fun addOnTabSelectedListener(listener: OnTabSelectedListener) {
        if (listener !in listeners) listeners.add(listener)
    }

    fun removeOnTabSelectedListener(listener: OnTabSelectedListener) {
        listeners.remove(listener)
    }

    internal fun selectTab(tab: Tab) {
        val previous = selectedTab
        if (previous === tab) {
            listeners.toList().forEach { it.onTabReselected(tab) }
            return
        }
        selectedTab = tab
        updateTabViews()
        if (previous != null) listeners.toList().forEach { it.onTabUnselected(previous) }
        listeners.toList().forEach { it.onTabSelected(tab) }
        viewPager?.let { if (it.currentItem != tab.position) it.currentItem = tab.position }
    }

    private fun updateTabViews() {
        for (tab in tabs) {
            tab.view.setTextColor(if (tab === selectedTab) selectedTabTextColor else tabTextColor)
        }
        selectedTab?.view?.let { view -> post { smoothScrollTo(view.left - (width - view.width) / 2, 0) } }
        invalidate()
    }

    /**
     * One tab per page of [viewPager], titled with its page title; selecting a tab shows its page
     * and turning a page selects its tab. Null unlinks the pager.
     */
    fun setupWithViewPager(viewPager: ViewPager?) {
        val old = this.viewPager
        if (old != null) {
            pageListener?.let { old.removeOnPageChangeListener(it) }
            old.adapter?.unregisterDataSetObserver(adapterObserver)
        }
        this.viewPager = viewPager
        if (viewPager == null) return
        val listener = object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                getTabAt(position)?.let { if (it !== selectedTab) selectTab(it) }
            }
        }
        pageListener = listener
        viewPager.addOnPageChangeListener(listener)
        viewPager.adapter?.registerDataSetObserver(adapterObserver)
        populateFromPager()
    }

    private fun populateFromPager() {
        val pager = viewPager ?: return
        val adapter = pager.adapter
        removeAllTabs()
        if (adapter == null) return
        for (i in 0 until adapter.count) addTab(newTab().setText(adapter.getPageTitle(i)), false)
        getTabAt(pager.currentItem)?.let { selectTab(it) }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val view = selectedTab?.view ?: return
        indicatorPaint.color = selectedTabTextColor
        canvas.drawRect(view.left.toFloat(), height - indicatorHeight, view.right.toFloat(), height.toFloat(), indicatorPaint)
    }
}
