/*
 * Single-action popup: tapping tv_delete dismisses it and then runs delListener. It uses the
 * shared pop_width dimension with a wrapped height and is placed below an anchor by show. On
 * close, LessonDismissHandler sets the host window alpha back to 1.0.
 */
package app.popup

import android.content.Context
import android.view.View
import android.view.ViewGroup
import app.filter.BasePopup
import app.util2.getDimenPixelSize
import com.telriro.teacher.R

/**
 * 删除
 */
class DeletePopup(context: Context, val delListener: () -> Unit) :
    BasePopup(context) {
    override fun getLayoutId(): Int = R.layout.pop_delete

    init {
        initPopup()
    }

    override fun initViews(v: View?) {

    }

    override fun initListeners() {
        setClickListener(R.id.tv_delete) {
            // Dismissing before the callback means the popup is already closed when the deletion
            // runs.
            dismiss()
            delListener()
        }
        setOnDismissListener(LessonDismissHandler(this))
    }


    override fun onPostInit() {
        width = getDimenPixelSize(context, R.dimen.pop_width)
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        animationStyle = -1
    }

    override fun initData() {
    }

    /** Shows the popup under anchor, moved down by yOffset pixels (up when negative). */
    fun show(anchor: View, yOffset: Int) = showDropDown(anchor, 0, yOffset)

}
