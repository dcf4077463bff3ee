/*
 * Restores the host window's alpha to 1.0 when either of two popups closes, choosing the popup
 * type by a kind code that its constructor sets. The VIP activation popup is also removed from the
 * default EventBus.
 */
package app.dialog

import android.widget.PopupWindow
import app.popup.DatePickerPopup
import app.util2.setWindowAlpha
import org.greenrobot.eventbus.EventBus

class DismissListener private constructor(
    private val kind:Int,
    private val target: Any
) : PopupWindow.OnDismissListener {
    override fun onDismiss() {
        when(kind){
            0->{
                val target=target as VipActivationPopup
                //pop消失 activity亮度还原
                target.context.setWindowAlpha(1.0f)
                // The registration check keeps repeated dismissals harmless.
                if (EventBus.getDefault().isRegistered(target)) EventBus.getDefault().unregister(target)
            }
            else ->{
                val target=target as DatePickerPopup
                //pop消失 activity亮度还原
                target.context.setWindowAlpha(1.0f)
            }
        }

    }
    constructor(popup: VipActivationPopup) : this(0, popup)
    constructor(popup: DatePickerPopup) : this(1, popup)
}
