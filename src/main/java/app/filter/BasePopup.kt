/*
 * Base for popups that show one inflated layout at the bottom, as a drop-down, or centered. A
 * subclass calls initPopup once, each one shown here from its init block. initPopup inflates
 * getLayoutId, lets initViews find views, sets up the window, and then runs onPostInit,
 * initListeners and initData in that order. The show helpers can dim the host window to 0.7 alpha.
 */
package app.filter

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.annotation.LayoutRes
import app.util2.setOnClickBlock
import app.util2.setWindowAlpha
import com.telriro.teacher.R

abstract class BasePopup(var context: Context) : PopupWindow(context) {

    var popupView: View? = null

    fun initPopup() {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        // This is assigned before initViews runs, so subclasses may read popupView there as well
        // as rootView.
        popupView = inflater.inflate(getLayoutId(), null)
        initViews(popupView)

        setContentView(popupView)
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
        // The popup is made focusable so that views inside it, such as text fields, can take
        // input.
        isFocusable = true
        animationStyle = R.style.PopupAnimation
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        onPostInit()
        initListeners()
        initData()
    }

    abstract fun getLayoutId(): Int

    abstract fun initViews(rootView: View?)

    abstract fun initListeners()

    abstract fun initData()

    open fun onPostInit() {}

    /**
     * This works only after initPopup has set popupView; before that, or when the id is not in the
     * layout, no listener is attached. The block runs with this popup as its receiver, so
     * PopupWindow::dismiss fits it.
     */
    fun setClickListener(viewId: Int, listener: PopupWindow.() -> Unit) {
        popupView?.findViewById<View>(viewId)?.setOnClickBlock {
            listener.invoke(this@BasePopup)
        }
    }

    open fun showAtBottom(
        parent: View?,
        darkenBackground: Boolean = true,
    ) {
        showAtLocation(parent, Gravity.BOTTOM, 0, 0)

        if (darkenBackground) {
            setWindowAlpha(context, 0.7f)
        }
    }

    fun showDropDown(
        anchor: View?,
        xOffset: Int = 0,
        yOffset: Int = 0,
        darkenBackground: Boolean = true,
    ) {
        showAsDropDown(anchor, xOffset, yOffset, Gravity.END)
        if (darkenBackground) {
            setWindowAlpha(context, 0.7f)
        }
    }

    /**
     * Unlike the other show helpers, darkenBackground has no default here.
     */
    open fun showAtCenter(
        parent: View?,
        darkenBackground: Boolean,
    ) {
        showAtLocation(parent, Gravity.CENTER, 0, 0)
        if (darkenBackground) {
            setWindowAlpha(context, 0.7f)
        }
    }

    /** Same as [showAtBottom], as some screens call it. */
    fun show(parent: View?) {
        showAtBottom(parent)
    }
}
