/*
 * Shows one student's study report as three tabs: weekly, monthly and a custom date range.
 * initData reads the class id, student id and student name from the launching intent. initView
 * wires the edit button and the tab listener and sets the title, and loadData builds the three
 * fragments with those values as arguments and attaches them to the pager and tab bar. Selecting
 * the third tab asks the custom-range fragment to show its date picker.
 */
package com.telriro.teacher.ui.classManager.activity

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.androidkun.xtablayout.XTabLayout
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseWhiteStatusActivity
import com.telriro.teacher.base.adapter.ViewPagerFragmentStateAdapter
import com.telriro.teacher.ui.classManager.fragment.StudentStudyReportCustomFragment
import com.telriro.teacher.ui.classManager.fragment.StudentStudyReportMothFragment
import com.telriro.teacher.ui.classManager.fragment.StudentStudyReportWeekFragment
import com.telriro.teacher.view.customView.CustomViewPager
import com.telriro.teacher.view.customView.RTextView
import com.telriro.teacher.view.customView.TitleBackView
import app.presenter2.ClickHandler
import utils.StatusBarUtils

class StudyReportActivity : BaseWhiteStatusActivity() {

    //周  月  自定义时间段
    private val fragments = arrayListOf<Fragment>()

    /**
     * The same instance as the last entry of fragments, kept typed so refreshCustomFragment can
     * reach showDatePicker; it is null until loadData runs.
     */
    private var customFragment: StudentStudyReportCustomFragment? = null

    //已查找过的控件缓存
    private val viewCache: MutableMap<Int, View> = LinkedHashMap()

    override fun getLayoutId(): Int {
        return R.layout.activity_study_report_manager
    }

    private var classId: String? = null //班级ID
    private var studentId: String? = null //学生id
    private var studentName: String? = null //学生姓名


    /**
     * initView reads studentName for the title, so it relies on this having run first; with no
     * intent all three fields stay null.
     */
    override fun initData() {
        StatusBarUtils.setLightMode(this, false)
        this.intent?.let {
            classId = it.getStringExtra("classId")
            studentId = it.getStringExtra("studentId")
            studentName = it.getStringExtra("studentName")
        }
    }

    override fun initView() {
        findViewCached<RTextView>(R.id.rtv_edt)?.setOnClickListener(ClickHandler(this))
        findViewCached<XTabLayout>(R.id.tab)?.let { tabLayout ->
            tabLayout.addOnTabSelectedListener(object : XTabLayout.OnTabSelectedListener {
                override fun onTabUnselected(tab: XTabLayout.Tab?) {

                }

                override fun onTabReselected(tab: XTabLayout.Tab?) {
                }

                // Only onTabSelected reacts, so tapping the custom tab while it is already
                // selected does not reopen the picker.
                override fun onTabSelected(tab: XTabLayout.Tab?) {
                    tab?.let {
                        //第三个标签为自定义时间段
                        if (it.position == 2) {
                            refreshCustomFragment()
                        }

                    }
                }
            })
        }
        // A null or empty name leaves the layout's own title untouched.
        if (!studentName.isNullOrEmpty())
            findViewCached<TitleBackView>(R.id.title_view)!!.setTitle("“$studentName”的学习报告")
    }

    /**
     * fragments and titles are appended in step, so index 0, 1 and 2 in both mean week, month and
     * custom; the month and custom pages also get type 1, and the week page gets none.
     */
    override fun loadData() {
        val titles = arrayListOf<String>()
        fragments.add(StudentStudyReportWeekFragment().also {
            it.arguments = Bundle().apply {
                putString("studentId", studentId)
                putString("classId", classId)
                putString("studentName", studentName)
            }
        })
        titles.add("周报")
        fragments.add(StudentStudyReportMothFragment().also {
            it.arguments = Bundle().apply {
                putInt("type", 1)
                putString("studentId", studentId)
                putString("classId", classId)
                putString("studentName", studentName)
            }
        })
        titles.add("月报")
        customFragment = StudentStudyReportCustomFragment().also {
            it.arguments = Bundle().apply {
                putInt("type", 1)
                putString("studentId", studentId)
                putString("classId", classId)
                putString("studentName", studentName)
            }
        }
        fragments.add(customFragment!!)
        titles.add("自定义时间段")
        findViewCached<CustomViewPager>(R.id.vp)!!.adapter =
            ViewPagerFragmentStateAdapter(supportFragmentManager, fragments, titles)
        // With three pages, a limit of 3 keeps every page alive, so switching tabs does not
        // rebuild the reports.
        findViewCached<CustomViewPager>(R.id.vp)!!.offscreenPageLimit = 3
        findViewCached<XTabLayout>(R.id.tab)!!.setupWithViewPager(findViewCached<CustomViewPager>(R.id.vp))
        findViewCached<CustomViewPager>(R.id.vp)!!.currentItem = 0
    }

    fun refreshCustomFragment() {
        customFragment?.showDatePicker()
    }

    /** The view with the given id, as [findViewCached]. */
    fun findCachedViewById(id: Int): View? = findViewCached(id)

    /**
     * Results are kept in viewCache by id, and only found views are stored, so an id missing from
     * the layout is searched for again on every call. The cast is unchecked, so asking for the
     * wrong view type only fails where the caller uses the result.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findViewCached(id: Int): T? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view as T?
    }
}
