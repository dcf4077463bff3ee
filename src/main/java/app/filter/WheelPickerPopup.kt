/*
 * Bottom popup holding a single wheel for picking one string from a list. Callers fill it with
 * setItems, which also seeds the selection, and may add an action button with a message through
 * setActionAndMessage. Tapping confirm dismisses the popup and then passes the stored text and
 * index to selectionListener. Wheel events go to a ViewEventDispatcher built with this popup.
 */
package app.filter

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.TextView
import app.callback.OnIndexClickListener
import app.callback.OnStringIntListener
import app.dialog.DialogDismissListener
import app.presenter2.ClickDispatcher
import app.presenter2.ClickHandler
import app.ui.listener.ViewEventDispatcher
import app.util2.setVisible
import com.contrarywind.view.WheelView
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import com.telriro.teacher.R
import com.telriro.teacher.base.MyApplication

class WheelPickerPopup(
    context: Context,
    title: String? = null,
    var cyclic: Boolean = false,
) : BasePopup(context),
    View.OnClickListener {
    /**
     * These hold the last chosen entry; onClick reports these fields, not the wheel's live
     * position.
     */
    var selectedText = ""
    var selectedIndex = 0
    var titleView: TextView? = null
    var messageView: TextView? = null
    var actionView: View? = null
    var wheelView: WheelView? = null
    /**
     * initViews reads this during init, so it must stay declared above the init block to be set in
     * time.
     */
    var initialTitle: String? = title
    var actionListener: OnIndexClickListener? = null
    var selectionListener: OnStringIntListener? = null
    var confirmView: TextView? = null

    // The screens set the listener under these names too; each one is [selectionListener].
    var onSelectionListener: OnStringIntListener?
        get() = selectionListener
        set(value) {
            selectionListener = value
        }
    var onSelectionChangedListener: OnStringIntListener?
        get() = selectionListener
        set(value) {
            selectionListener = value
        }
    var onWheelSelected: OnStringIntListener?
        get() = selectionListener
        set(value) {
            selectionListener = value
        }

    init {
        initPopup()
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }

    override fun getLayoutId(): Int = R.layout.popup_wheel_picker

    override fun initViews(view: View?) {
        val closeView = view?.findViewById<TextView>(R.id.tv_close)
        titleView = view?.findViewById(com.tencent.qcloud.tuikit.tuichat.R.id.tv_title)
        confirmView = view?.findViewById(R.id.tv_confirm)
        messageView = view?.findViewById(R.id.tv_message)
        actionView = view?.findViewById(R.id.tv_action_btn)
        wheelView = view?.findViewById(R.id.wheel_view)

        // A null or empty title keeps the layout's own text.
        if (!TextUtils.isEmpty(this.initialTitle)) {
            titleView?.text = this.initialTitle
        }

        closeView?.setOnClickListener(ClickDispatcher(this))

        wheelView?.setIsOptions(true)
        wheelView?.setTextSize(17f)
        wheelView?.setTextColorOut(-5723992)
        wheelView?.setDividerColor(-2763307)
        wheelView?.setLineSpacingMultiplier(1.6f)
        wheelView?.setTypeface(Typeface.MONOSPACE)
        wheelView?.setDividerType(WheelView.DividerType.FILL)
        wheelView?.setGravity(Gravity.CENTER)
        wheelView?.setAlphaGradient(true)
        wheelView?.isCenterLabel(false)
        wheelView?.setTextColorCenter(MyApplication.getAppContext().resources.getColor(R.color.base_text_0d))
        wheelView?.setItemsVisibleCount(7)
        // cyclic comes from the constructor, so it is already set when initPopup reaches this
        // line.
        wheelView?.setCyclic(this.cyclic)
        wheelView?.setOnItemSelectedListener(ViewEventDispatcher(this))
    }

    override fun initListeners() {
        confirmView?.setOnClickListener(this)

        setOnDismissListener(DialogDismissListener(this))
    }

    override fun initData() {
    }

    fun setActionAndMessage(actionListener: OnIndexClickListener?, message: String?) {
        this.actionListener = actionListener
        // A null or empty message keeps the current text. The visibility of the action button
        // follows whether actionListener is non-null, and its click handler is attached only in
        // that case.
        if (!message.isNullOrEmpty()) {
            messageView?.text = message
        }
        actionView?.setVisible(actionListener != null)
        if (actionListener != null) {
            actionView?.setOnClickListener(ClickHandler(this))
        }
    }

    fun setItems(items: List<String>?, index: Int, label: String) {
        // A null list becomes an empty adapter, and the label is set either way.
        wheelView?.setAdapter(ArrayWheelAdapter(items.orEmpty()))
        wheelView?.setLabel(label)
        // The selection moves only when index is below the list size. For items ["A","B","C"] and
        // index 1, selectedText becomes "B" and the wheel moves to it; index 3 leaves the previous
        // selection in place.
        if (items != null && index < items.size) {
            this.selectedText = items[index]
            wheelView?.setCurrentItem(index)
            this.selectedIndex = index
        }
    }

    override fun onClick(view: View) {
        // Only the confirm view is handled, and only once wheelView has been found. The popup is
        // dismissed before the listener runs.
        if (view.id == R.id.tv_confirm && wheelView != null) {
            dismiss()
            selectionListener?.onResult(selectedText, selectedIndex)
        }
    }

}
