/*
 * Reads both class ids and the student list from its arguments in onCreate, before any view
 * exists. onViewCreated then shows the two class names from the same arguments. The total line and
 * the cancel and confirm buttons are each given an action object built with this dialog. The
 * public fields hold the state that onCreate prepares, and the owner sets confirmListener.
 */
package com.telriro.teacher.view.dialog

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.dialog2.ConfirmTransferAction
import app.dialog2.DismissAction
import app.dialog2.TotalCountAction
import app.util2.setOnClickBlock
import app.util2.setRichText
import com.blankj.utilcode.util.ScreenUtils
import com.google.gson.Gson
import com.telriro.teacher.R
import com.telriro.teacher.view.customView.RTextView

/**
 * 学员转入确认弹窗：转出班级、转入班级和转入人数
 *
 * Arguments: outClassId, outClassName, studentListJson (a JSON array of student objects),
 * inClassId, inClassName. The confirm button hands (outClassId, inClassId, student ids) to
 * [confirmListener]; the owner closes the dialog when the transfer is done.
 */
class TransferInStudentConfirmDialog : DialogFragment() {

    var outClassId = ""
    var inClassId = ""
    var studentList: List<Any?>? = null
    var confirmListener: ((String, String, List<String>) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // An absent key gives an empty id.
            outClassId = it.getString("outClassId", "")
            inClassId = it.getString("inClassId", "")
            // Gson, given the raw List class, parses the JSON array into untyped values, so
            // student objects come back as maps rather than typed students. A missing key parses
            // "[]" into an empty list.
            studentList = Gson().fromJson(it.getString("studentListJson", "[]"), List::class.java)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(R.layout.dialog_transfer_in_student_confirm, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tv_out_class_name).text = arguments?.getString("outClassName")
        view.findViewById<TextView>(R.id.tv_in_class_name).text = arguments?.getString("inClassName")
        view.findViewById<TextView>(R.id.tv_transfer_total).setRichText(TotalCountAction(this))
        view.findViewById<RTextView>(R.id.rtv_transfer_cancel).setOnClickBlock(DismissAction(this))
        view.findViewById<RTextView>(R.id.rtv_transfer_confirm).setOnClickBlock(ConfirmTransferAction(this))
    }

    override fun onStart() {
        dialog?.window?.run {
            setBackgroundDrawable(ColorDrawable(0))
            // Sized to 80% of the screen width before super.onStart shows the dialog.
            setLayout((ScreenUtils.getScreenWidth() * 0.8f).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        super.onStart()
    }
}
