/*
 * Shared dismiss listener for ClassTransferPopup ($id 0), PickerPopup ($id 1) and ListSelectPopup
 * ($id 2), chosen by constructor. Every case sets the host window alpha back to 1.0, and only the
 * PickerPopup case also releases its first picker view.
 */
package app.popup

import android.widget.PopupWindow
import app.filter.ListSelectPopup
import app.util2.setWindowAlpha

class PickerDismissHandler : PopupWindow.OnDismissListener {
    val `$id`: Int
    val `$popup`: Any

    override fun onDismiss() {
        // Because $id is a val fixed by the same constructor that stores $popup, each cast below
        // matches the object stored.
        when (this.`$id`) {
            0 -> {
                val popup = `$popup` as ClassTransferPopup
                setWindowAlpha(popup.context, 1.0f)
            }

            1 -> {
                val popup = `$popup` as PickerPopup
                setWindowAlpha(popup.context, 1.0f)
                popup.firstPicker?.release()
            }

            else -> {
                val popup = `$popup` as ListSelectPopup
                setWindowAlpha(popup.context, 1.0f)
            }
        }
    }

    constructor(listSelectPopup: ListSelectPopup) {
        this.`$id` = 2
        this.`$popup` = listSelectPopup
    }

    constructor(classTransferPopup: ClassTransferPopup) {
        this.`$id` = 0
        this.`$popup` = classTransferPopup
    }

    constructor(pickerPopup: PickerPopup) {
        this.`$id` = 1
        this.`$popup` = pickerPopup
    }
}
