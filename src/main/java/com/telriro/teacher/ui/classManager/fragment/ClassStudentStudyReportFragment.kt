/*
 * Inflates the student study report layout and does nothing else: its data and view hooks are
 * empty, and onCreate only defers to the base class.
 */
package com.telriro.teacher.ui.classManager.fragment

import android.os.Bundle
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseFragment

class ClassStudentStudyReportFragment : BaseFragment() {

    override fun loadData() {
    }

    override fun initView() {
    }

    override fun getLayoutId() = R.layout.fragment_class_student_study_report

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments
    }
}
