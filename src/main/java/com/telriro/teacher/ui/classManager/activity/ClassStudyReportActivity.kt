/*
 * Hosts three ClassStudyReportFragment pages for one class in a tabbed view pager, in modes 1, 2
 * and 3, titled weekly, monthly and custom period. loadData builds the pages and links the tabs to
 * the pager. It keeps the third page in reportFragment so that selecting its tab opens that page's
 * date picker.
 */
package com.telriro.teacher.ui.classManager.activity

import android.view.View
import androidx.fragment.app.Fragment

import app.helpers.ClickDispatcher

import com.androidkun.xtablayout.XTabLayout
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseWhiteStatusActivity
import com.telriro.teacher.base.adapter.ViewPagerFragmentStateAdapter
import com.telriro.teacher.ui.classManager.fragment.ClassStudyReportFragment
import com.telriro.teacher.view.customView.CustomViewPager
import com.telriro.teacher.view.customView.RTextView

import util.StatusBarUtils

class ClassStudyReportActivity : BaseWhiteStatusActivity() {

    /**
     * Read from the "classId" extra and may stay null; it is handed unchanged to each page.
     */
    private var classId: String? = null
    private var reportFragment: ClassStudyReportFragment? = null
    private val fragments = ArrayList<Fragment>()

    override fun getLayoutId(): Int {
        return R.layout.activity_class_study_report
    }

    override fun initData() {
        StatusBarUtils.setStatusBarStyle(this, false)
        intent?.let {
            classId = it.getStringExtra("classId")
        }
    }

    override fun initView() {

    }

    override fun initListener() {
        super.initListener()
        findViewById<RTextView>(R.id.rtv_edt)?.setOnClickListener(ClickDispatcher(this))
        findViewById<XTabLayout>(R.id.tab)?.addOnTabSelectedListener(object : XTabLayout.OnTabSelectedListener {
            override fun onTabUnselected(tab: XTabLayout.Tab?) {

            }

            override fun onTabSelected(tab: XTabLayout.Tab?) {
                // Position 2 is the custom-period page, which loadData adds last.
                if (tab != null && tab.position == 2) {
                    refreshCurrentReport()
                }
            }

            override fun onTabReselected(tab: XTabLayout.Tab?) {

            }

        })
    }

    override fun loadData() {
        val titles = arrayListOf<String>()

        fragments.add(ClassStudyReportFragment.newInstance(classId, 1))
        titles.add("周报")

        fragments.add(ClassStudyReportFragment.newInstance(classId, 2))
        titles.add("月报")

        // Unlike the other two pages, this one is kept in a field so that refreshCurrentReport can
        // reach it.
        reportFragment = ClassStudyReportFragment.newInstance(classId, 3)
        fragments.add(reportFragment!!)
        titles.add("自定义时间段")

        val pagerAdapter = ViewPagerFragmentStateAdapter(supportFragmentManager, fragments, titles)

        findViewById<CustomViewPager>(R.id.vp).adapter = pagerAdapter
        // A limit of 3 with three pages keeps every page loaded once it has been created.
        findViewById<CustomViewPager>(R.id.vp).offscreenPageLimit = 3
        findViewById<XTabLayout>(R.id.tab).setupWithViewPager(findViewById<CustomViewPager>(R.id.vp))
        // Starts on the weekly page.
        findViewById<CustomViewPager>(R.id.vp).currentItem = 0
    }

    fun refreshCurrentReport() {
        // Does nothing before loadData has run.
        reportFragment?.showDatePicker()
    }

    /** The view with the given id in this screen's layout. */
    fun findCachedViewById(id: Int): View? = findViewById(id)

    companion object {
        const val DEFAULT_CODE = 0
    }
}
