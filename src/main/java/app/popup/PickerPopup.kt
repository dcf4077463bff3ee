/*
 * Popup with two scrolling pickers whose chosen strings are joined with a dot and reported on
 * confirm. Each picker's select listener writes its current text into valueA or valueB, and
 * leftValue/rightValue and leftPicker/rightPicker are other names for those same fields. Confirm
 * dismisses the popup and passes "valueA.valueB" with index -1 to pickCallback. Cancel goes to a
 * ClickListener, and dismissal goes to PickerDismissHandler, which releases the first picker.
 */
package app.popup

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import app.callback.OnIndexClickListener
import app.callback.OnStringIntListener
import app.dialog.ClickListener
import app.filter.BasePopup
import com.telriro.teacher.R
import com.telriro.teacher.view.customView.PickerView

class PickerPopup(
    context: Context,
    var title: String? = null,
    var loop: Boolean = false
) :
    BasePopup(context), View.OnClickListener {
    override fun getLayoutId(): Int = R.layout.pop_picker

    var titleView: TextView? = null
    var confirmView: TextView? = null
    var unitView: TextView? = null
    var firstPicker: PickerView? = null
    var secondPicker: PickerView? = null
    var pickCallback: OnStringIntListener? = null
    var dismissCallback: OnIndexClickListener? = null
    /**
     * Both values start empty and change only through the select listeners or the
     * leftValue/rightValue setters, so confirming before either of those yields ".".
     */
    var valueA = ""
    var valueB = ""

    // The score entry names the two pickers and their values left and right: they are the first
    // and second ones above.
    val leftPicker: PickerView?
        get() = firstPicker
    val rightPicker: PickerView?
        get() = secondPicker
    var leftValue: String
        get() = valueA
        set(value) {
            valueA = value
        }
    var rightValue: String
        get() = valueB
        set(value) {
            valueB = value
        }

    init {
        initPopup()
    }

    override fun initViews(v: View?) {
        val cancelView: TextView? = v?.findViewById(R.id.tv_cancel)
        titleView = v?.findViewById(com.tencent.qcloud.tuikit.tuichat.R.id.tv_title)
        confirmView = v?.findViewById(R.id.tv_ok)
        unitView = v?.findViewById(R.id.tv_unit)
        firstPicker = v?.findViewById(R.id.picker_w)
        firstPicker?.let {
            it.setCanScroll(true)
            // Both pickers take their looping behaviour from the constructor's loop flag, which
            // defaults to off.
            it.setCanScrollLoop(loop)
            it.setCanShowAnim(true)
            it.setOnSelectListener2(object : PickerView.OnSelectWithIndexListener {
                override fun onSelect(view: View?, content: String?, index: Int) {
                    // A null content is stored as an empty string, so the joined result never
                    // contains "null".
                    this@PickerPopup.valueA = content ?: ""
                }
            })
        }
        secondPicker = v?.findViewById(R.id.picker_h)
        secondPicker?.let {
            it.setCanScroll(true)
            it.setCanScrollLoop(loop)
            it.setCanShowAnim(true)
            it.setOnSelectListener2(object : PickerView.OnSelectWithIndexListener {
                override fun onSelect(view: View?, content: String?, index: Int) {
                    this@PickerPopup.valueB = content ?: ""
                }
            })
        }

        if (!TextUtils.isEmpty(title)) {
            titleView?.setText(title)
        }

        cancelView?.setOnClickListener(ClickListener(this))
    }

    override fun initListeners() {
        confirmView?.setOnClickListener(this)
        setOnDismissListener(PickerDismissHandler(this))
    }

    override fun initData() {
    }

    /**
     * Only tv_ok is handled here, because cancel gets its own listener in initViews.
     */
    override fun onClick(v: View) {
        if (v.id == R.id.tv_ok) {
            // If no first picker view was found, confirm does nothing, not even dismiss. Otherwise
            // values "3" and "5" produce "3.5".
            firstPicker?.let {
                dismiss()
                pickCallback?.onResult(valueA+"."+valueB, -1)
            }
        }
    }
}
