/*
 * Sets the window alpha back to 1 when one of three popups is dismissed. The constructor used
 * picks the popup type, and each branch passes that popup's context to setWindowAlpha.
 */
package app.dialog

import android.widget.PopupWindow
import app.filter.LayoutPopup
import app.filter.WheelPickerPopup
import app.util2.setWindowAlpha

class DialogDismissListener private constructor(val kind: Int, val target: Any) :
    PopupWindow.OnDismissListener {
    constructor(d: DateRangePickerDialog) : this(0, d)
    constructor(p: WheelPickerPopup) : this(1, p)
    constructor(d: LayoutPopup) : this(2, d)

    override fun onDismiss() {
        when (kind) {
            0 -> setWindowAlpha((target as DateRangePickerDialog).context, 1f)
            1 -> {
                val this_ = target as WheelPickerPopup
                setWindowAlpha(this_.context, 1f)
            }
            else -> {
                // Reached for kind 2, so the target is the LayoutPopup.
                val this_ = target as LayoutPopup
                setWindowAlpha(this_.context, 1f)
            }
        }
    }
}
