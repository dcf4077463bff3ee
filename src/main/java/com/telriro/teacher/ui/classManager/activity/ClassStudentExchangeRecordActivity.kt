/*
 * Shows a class's student transfer-in and transfer-out records as two tabs over a pager, each tab
 * backed by its own fragment. A touch that goes down outside the focused text field closes the
 * soft keyboard, and the back icon finishes the activity.
 */
package com.telriro.teacher.ui.classManager.activity

import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.KeyboardUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseWhiteStatusActivity
import com.telriro.teacher.base.adapter.BaseFragmentPagerAdapter
import com.telriro.teacher.ui.classManager.fragment.ClassStudentTransferInRecordFragment
import com.telriro.teacher.ui.classManager.fragment.ClassStudentTransferOutRecordFragment
import app.util2.setOnClickBlock
import app.classmanager.callback.ViewActionHandler
import kotlinx.android.synthetic.main.class_activity_student_exchange_record.*
import media.XTabLayoutMediator

/**
 * 班级 学员转入转出记录界面
 */
class ClassStudentExchangeRecordActivity : BaseWhiteStatusActivity() {

    // 点击输入框以外的区域时隐藏软键盘
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Only ACTION_DOWN is checked, so a gesture closes the keyboard once. The event always
        // continues to super, so the touched view still receives it.
        if (ev != null && ev.action == MotionEvent.ACTION_DOWN) {
            val v: View? = currentFocus
            if (isNeedHideKeyboard(v, ev)) {
                KeyboardUtils.hideSoftInput(this)
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * True only when the focused view is an EditText and the raw touch point lies outside its
     * on-screen bounds. The comparisons are strict, so for a field at left 100 with width 200, a
     * touch at x 300 counts as outside.
     */
    private fun isNeedHideKeyboard(v: View?, event: MotionEvent): Boolean {
        if (v != null && v is EditText) {
            val textField = v
            val location = intArrayOf(0, 0)
            textField.getLocationOnScreen(location)
            val left = location[0]
            val top = location[1]
            val bottom = top + textField.getHeight()
            val right = left + textField.getWidth()
            return !(event.rawX > left && event.rawX < right && event.rawY > top && event.rawY < bottom)
        }
        return false
    }


    override fun getLayoutId(): Int {
        return R.layout.class_activity_student_exchange_record
    }

    override fun initListener() {
        super.initListener()
        // 退出
        iv_back .setOnClickBlock{
            finish()
        }
    }


    override fun initData() {

    }

    override fun initView() {
    }


    override fun loadData() {
        // 〔0〕各Tab的【名称】
        val tabTitles = listOf("学员转入", "学员转出")

        // 〔1〕各Tab的【内容】
        val tabContentList = arrayListOf<Fragment>()
        tabContentList.add(ClassStudentTransferInRecordFragment())
        tabContentList.add(ClassStudentTransferOutRecordFragment())
        vp.adapter = BaseFragmentPagerAdapter(this, tabContentList)
        //〔3〕把TabLayout与ViewPager关联起来
        XTabLayoutMediator(tab, vp, ViewActionHandler(tabTitles)).attach()
        // With only two pages, a limit of 2 keeps both fragments alive when switching tabs.
        vp.offscreenPageLimit = 2
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
