package app.widget

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.androidkun.xtablayout.XTabLayout

/**
 * Links an [XTabLayout] with a [ViewPager2], as TabLayoutMediator does for TabLayout: one tab per
 * page, each set up by the [TabConfigurationStrategy]; selecting a tab shows its page and turning a
 * page selects its tab. The tabs are rebuilt when the pager's adapter reports a change.
 */
class XTabLayoutMediator(
    private val tabLayout: XTabLayout,
    private val viewPager: ViewPager2,
    private val strategy: TabConfigurationStrategy,
) {

    /** Sets up the tab of the page at position, e.g. gives it its title. */
    interface TabConfigurationStrategy {
        fun onConfigureTab(tab: XTabLayout.Tab, position: Int)
    }

    /**
     * Builds the tabs and starts keeping tabs and pages in step. The pager must have its adapter
     * already.
     */
    fun attach() {
        val adapter = checkNotNull(viewPager.adapter) { "XTabLayoutMediator needs the ViewPager2 adapter set before attach" }
        populateTabs(adapter)
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() = populateTabs(adapter)
        })
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                tabLayout.getTabAt(position)?.let { if (!it.isSelected()) it.select() }
            }
        })
        tabLayout.addOnTabSelectedListener(object : XTabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: XTabLayout.Tab?) {
                if (tab != null && viewPager.currentItem != tab.position) viewPager.currentItem = tab.position
            }

            override fun onTabUnselected(tab: XTabLayout.Tab?) {}

            override fun onTabReselected(tab: XTabLayout.Tab?) {}
        })
    }

    private fun populateTabs(adapter: RecyclerView.Adapter<*>) {
        tabLayout.removeAllTabs()
        for (position in 0 until adapter.itemCount) {
            val tab = tabLayout.newTab()
            strategy.onConfigureTab(tab, position)
            tabLayout.addTab(tab, false)
        }
        tabLayout.getTabAt(viewPager.currentItem)?.select()
    }
}
