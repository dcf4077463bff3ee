/*
 * Popup offering two class actions and a transfer badge. Tapping tv_object_class dismisses it and
 * runs createListener. Tapping tv_current_class dismisses it, runs changeListener and then
 * re-reads the badge. The tv_transfer view is visible only while the stored login value
 * "classTransferCount" is above zero, which is checked in initViews and again after each change
 * action. On close, PickerDismissHandler sets the host window alpha back to 1.0.
 */
package app.popup

import android.content.Context
import android.view.View
import android.view.ViewGroup
import app.export.UserSessionStore
import app.filter.BasePopup
import app.util2.getDimenPixelSize
import app.util2.setVisible
import com.telriro.teacher.R
import com.telriro.teacher.view.customView.RTextView

/**
 * 班级转移
 */
class ClassTransferPopup(
    context: Context,
    val createListener: () -> Unit, val changeListener: () -> Unit
) :
    BasePopup(context) {
    override fun getLayoutId(): Int = R.layout.pop_class_transfer

    init {
        initPopup()
    }

    override fun initViews(v: View?) {
        refreshTransferCount()
    }

    override fun initListeners() {
        setClickListener(R.id.tv_object_class) {
            dismiss()
            createListener()
        }
        setClickListener(R.id.tv_current_class) {
            dismiss()
            changeListener()
            refreshTransferCount()
        }
        setOnDismissListener(PickerDismissHandler(this))
    }


    override fun onPostInit() {
        width = getDimenPixelSize(context, R.dimen.pop_width)
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        animationStyle = -1
    }

    override fun initData() {
    }

    /**
     * Does nothing if the content view has no tv_transfer. A missing stored value falls back to 0,
     * which hides the badge.
     */
    fun refreshTransferCount() {
        val rTextView: RTextView? = contentView?.findViewById(R.id.tv_transfer)
        rTextView?.let {
            val instance = UserSessionStore
            val loginValue =
                instance.getLoginValue(
                    "classTransferCount",
                    0
                )
            val intValue: Int = (loginValue as Number).toInt()
            it.setVisible(intValue > 0)
        }
    }
}
