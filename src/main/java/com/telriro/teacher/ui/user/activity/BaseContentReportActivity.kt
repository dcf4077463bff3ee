/*
 * Report screen where the user toggles up to five reason rows and may add free text. Each toggle
 * appends or removes that row's label in reportContent and enables the submit button only while
 * the string is non-empty. Submitting asks for confirmation first. The confirm callback appends
 * the trimmed input, logs the combined string, shows a toast and closes the screen. All view
 * lookups go through getCachedView.
 */
package com.telriro.teacher.ui.user.activity

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.LogUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseWhiteStatusActivity
import app.dialog6.showDoubleToast

/**
 * 内容举报
 */
class BaseContentReportActivity : BaseWhiteStatusActivity(), View.OnClickListener  {

    /**
     * Memo of findViewById results by id; getOrPut does not keep a null result, so a missing view
     * is looked up again on each call.
     */
    private val viewCache = mutableMapOf<Int, View?>()

    override fun getLayoutId(): Int {
        return R.layout.activity_report_content
    }

   override fun initListener() {
        super.initListener()
        // The !! throws if the layout lacks the id, so every id used here must exist in
        // activity_report_content.
        getCachedView(R.id.ll_report1)!!.setOnClickListener(this)
        getCachedView(R.id.ll_report2)!!.setOnClickListener(this)
        getCachedView(R.id.ll_report3)!!.setOnClickListener(this)
        getCachedView(R.id.ll_report4)!!.setOnClickListener(this)
        getCachedView(R.id.ll_report5)!!.setOnClickListener(this)
        getCachedView(R.id.tv_submit)!!.setOnClickListener(this)
        (getCachedView(R.id.edt_input) as EditText).addTextChangedListener( object:TextWatcher{
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            // Shows the live length against 1000, e.g. 12 characters gives 12/1000; this code only
            // displays the count.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val tvTextLength = getCachedView(R.id.tv_text_length) as TextView?
                tvTextLength?.text = "${s.length}/1000"
            }

            override fun afterTextChanged(s: Editable) {
            }
        })
    }

    override fun loadData() {
    }

    override fun initView() {
    }

    override fun initData() {
    }


    /**
     * The selected labels joined in click order with no separator, e.g. selecting row 1 "A" then
     * row 3 "C" gives "AC", and deselecting "A" leaves "C".
     */
    private var reportContent = ""
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ll_report1 -> {
                toggleReason(getCachedView(R.id.iv_report1) as ImageView, getCachedView(R.id.tv_report1) as TextView)
            }
            R.id.ll_report2 -> {
                toggleReason(getCachedView(R.id.iv_report2) as ImageView, getCachedView(R.id.tv_report2) as TextView)
            }
            R.id.ll_report3 -> {
                toggleReason(getCachedView(R.id.iv_report3) as ImageView, getCachedView(R.id.tv_report3) as TextView)
            }
            R.id.ll_report4 -> {
                toggleReason(getCachedView(R.id.iv_report4) as ImageView, getCachedView(R.id.tv_report4) as TextView)
            }
            R.id.ll_report5 -> {
                toggleReason(getCachedView(R.id.iv_report5) as ImageView, getCachedView(R.id.tv_report5) as TextView)
            }
            R.id.tv_submit -> {
                // A message is shown instead of a dialog when no reason is selected.
                if(TextUtils.isEmpty(reportContent)){
                    ToastUtils.showShort("请先选择举报内容，可多选~")
                }else{
                    supportFragmentManager.showDoubleToast("submitTips", "", "", "") {
                        // The predicate removes leading and trailing characters up to and
                        // including space, which also covers control characters.
                        val input = (getCachedView(R.id.edt_input) as EditText).text.toString().trim { it <= ' ' }
                        if(!TextUtils.isEmpty(input)){
                            // The free text is only added when at least one reason was already
                            // chosen, since this branch needs a non-empty reportContent.
                            reportContent += ""+input
                        }
                        // In this code, the combined string is only logged before the success
                        // message and finish.
                        LogUtils.d("举报提交的内容:$reportContent")
                        ToastUtils.showShort("您举报的内容已提交审核，感谢您的贡献。")
                        finish()
                    }
                }
            }
        }
    }

    /**
     * Flips the selection first and then branches on the new state, so one call either adds or
     * removes the label, never both.
     */
    fun toggleReason(imageView: ImageView, textView: TextView) {
        imageView.isSelected = !imageView.isSelected
        val reason = textView.text.toString()
        LogUtils.d("" + reason)
        if (imageView.isSelected) {
            reportContent += reason
            imageView.isSelected = true
        } else {
            // replace drops every occurrence of the label, not only the one this row added.
            reportContent = reportContent.replace(reason, "")
            imageView.isSelected = false
        }
        // Recomputed after every toggle, so the button is disabled exactly when no label remains.
        getCachedView(R.id.tv_submit)!!.isEnabled = !TextUtils.isEmpty(reportContent)
    }

    private fun getCachedView(id: Int): View? {
        return viewCache.getOrPut(id) {
            findViewById(id)
        }
    }
}
