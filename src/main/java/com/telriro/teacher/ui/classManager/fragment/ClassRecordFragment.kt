/*
 * Shows one class-record summary built from a JSON string in the fragment arguments, and routes
 * taps to the record list, add-record and record-detail screens. onCreate copies classId and
 * jsonData out of the arguments, and initView and loadData then read them. initView wires the
 * click listeners and shows the empty panel when there is no JSON. loadData parses the JSON and
 * either fills the content panel or shows the empty panel. loadData also stores classRecordId,
 * which onClick needs before it will open the detail screen.
 */
package com.telriro.teacher.ui.classManager.fragment

import android.os.Bundle
import android.view.View
import android.view.View.OnClickListener
import android.widget.LinearLayout
import android.widget.TextView
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseFragment
import com.telriro.teacher.ui.classManager.activity.AddClassCourseRecordActivity
import com.telriro.teacher.ui.classManager.activity.ClassCourseRecordActivity
import com.telriro.teacher.ui.classManager.activity.ClassCourseRecordDetailActivity
import com.telriro.teacher.view.customView.RTextView
import app.presenter2.ActivityExtraLauncher
import request.JsonUtils
import util.DateFormatter
import app.util2.getValueOrDefault
import app.util2.setVisible
import java.util.Locale

class ClassRecordFragment : BaseFragment(), OnClickListener {


    /**
     * Set in onCreate from the arguments, with an empty string as the fallback, so onClick can
     * pass it even when no argument was given.
     */
    lateinit var classId: String
    var jsonData: String? = null

    /**
     * Filled by loadData from the parsed JSON; while it stays null or empty, tapping ll_record
     * does nothing.
     */
    var classRecordId: String? = null
    override fun loadData() {

        // A null or empty jsonData leaves the panels as initView set them. Only a string that
        // parses to a map shows content; a non-empty string that parses to null shows the empty
        // panel.
        if (!jsonData.isNullOrEmpty()) {
            val dataMap = JsonUtils.parseMap(jsonData)
            if (dataMap != null) {
                view?.findViewById<LinearLayout>(R.id.ll_no_record)?.setVisible(false)
                view?.findViewById<LinearLayout>(R.id.ll_record_content)?.setVisible(true)
                view?.findViewById<TextView>(R.id.tv_record_name)
                    ?.setText(dataMap.getValueOrDefault("levelName", ""))
                classRecordId = dataMap.getValueOrDefault("classRecordId", "")

                // Begin and end times are shown as given: with "09:00:00" and "10:30:00" the text
                // is the formatted recordDate followed by "09:00:00至 10:30:00".
                val beginTime = dataMap.getValueOrDefault("beginTime", "00:00:00")

                val endTime = dataMap.getValueOrDefault("endTime", "00:00:00")
                val time = dataMap.getValueOrDefault("recordDate", 0L).toLong()
                view?.findViewById<TextView>(R.id.tv_record_time)?.text =
                    String.format(
                        Locale.CHINA,
                        "%s %s至 %s",
                        DateFormatter.format(time, "yyyy年MM月dd日"),
                        beginTime,
                        endTime
                    )

                // classHours is put in front of 课时 unchanged, so "2" gives "2课时"; "1" is the
                // fallback passed to getValueOrDefault.
                view?.findViewById<TextView>(R.id.tv_school_hour)?.text =
                    "${dataMap.getValueOrDefault("classHours", "1")}课时"


                // The absent count is studentCount minus actualStudentConte, so 30 enrolled and 27
                // present gives "3人".
                view?.findViewById<TextView>(R.id.tv_absent_count)?.text =
                    String.format(
                        Locale.CHINESE,
                        "%d人",
                        dataMap.getValueOrDefault("studentCount", 0)
                            .toInt() - dataMap.getValueOrDefault("actualStudentConte", 0).toInt()
                    )

            } else {
                view?.findViewById<LinearLayout>(R.id.ll_no_record)?.setVisible(true)
                view?.findViewById<LinearLayout>(R.id.ll_record_content)?.setVisible(false)
            }
        }
    }

    override fun initView() {
        requireView().findViewById<RTextView>(R.id.rtv_more_record).setOnClickListener(this)
        requireView().findViewById<RTextView>(R.id.rtv_more_record2).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_record).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_no_record).setOnClickListener(this)

        if (jsonData.isNullOrEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.ll_no_record)?.setVisible(true)
            requireView().findViewById<LinearLayout>(R.id.ll_record_content)?.setVisible(false)
        }

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Both more-record buttons open the same list screen for this classId; each launch is
            // skipped when the fragment has no context.
            R.id.rtv_more_record, R.id.rtv_more_record2 -> context?.let {
                ActivityExtraLauncher.launch(
                    it, ClassCourseRecordActivity::class.java, "classId", classId
                )
            }

            R.id.ll_no_record -> context?.let {
                ActivityExtraLauncher.launch(
                    it, AddClassCourseRecordActivity::class.java, "classId", classId

                )
            }

            // The detail screen is keyed by classRecordId, not classId, so it opens only after
            // loadData has read a non-empty id.
            R.id.ll_record -> {
                if (!classRecordId.isNullOrEmpty()) {
                    context?.let {
                        ActivityExtraLauncher.launch(
                            it,
                            ClassCourseRecordDetailActivity::class.java,
                            "classRecordId",
                            classRecordId!!
                        )
                    }
                }
            }
        }
    }

    override fun getLayoutId() = R.layout.fragment_class_record

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        classId = arguments?.getString("classId", "") ?: ""
        jsonData = arguments?.getString("jsonData", "")
    }
}
