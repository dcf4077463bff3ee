/*
 * One click listener shared by ten unrelated popups, dialogs and helpers. Each public constructor
 * ties a target type to a kind number. onClick casts target back to that type by kind and runs
 * that target's action, such as dismissing, clearing input, sending an event or forwarding the
 * click.
 */
package app.dialog

import android.text.Editable
import android.view.View
import app.dialog2.InputDialog
import app.filter.VocabularyStatusPopup
import app.lesson.LessonPopup
import app.popup.TimePickerPopup
import com.telriro.teacher.base.event.ActivateVipEvent
import com.telriro.teacher.ui.classManager.fragment.ClassStudyReportFragment
import com.telriro.teacher.view.dialog.AppUpdateTipsDialog
import com.telriro.teacher.view.dialog.PromotionTipsDialog
import com.telriro.teacher.view.dialog.VipActivationUserInfoConfirmDialog
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.SelectTextHelper

/**
 * The constructor is private, so kind and target can only be paired through the typed
 * constructors, which keeps every cast in onClick matched to its target.
 */
class DialogClickListener private constructor(val kind: Int, val target: Any) : View.OnClickListener {
    constructor(d: DateRangePickerDialog) : this(0, d)
    constructor(d: ClassStudyReportFragment) : this(1, d)
    constructor(d: TimePickerPopup) : this(2, d)
    constructor(p: LessonPopup) : this(3, p)
    constructor(dialog: AppUpdateTipsDialog) : this(4, dialog)
    constructor(b: InputDialog.Builder) : this(5, b)
    constructor(dialog: PromotionTipsDialog) : this(6, dialog)
    constructor(dialog: VipActivationUserInfoConfirmDialog) : this(7, dialog)
    constructor(popup: VocabularyStatusPopup) : this(8, popup)
    constructor(helper: SelectTextHelper) : this(9, helper)

    override fun onClick(view: View) {
        when (kind) {
            // Dismisses first, then hands callback, if one is set, the Dates taken from the two
            // Calendars.
            0 -> (target as DateRangePickerDialog).apply { dismiss(); callback?.onRangeSelected(startDate.time, endDate.time) }
            1 -> {
                val f = target as ClassStudyReportFragment
                f.showDatePicker()
            }
            2 -> {
                val this_ = target as TimePickerPopup
                this_.dismiss()
                // Passes the popup's current Date to dateListener after dismissing.
                this_.dateListener?.onDateSelected(this_.currData.time)
            }
            3 -> {
                val this_ = target as LessonPopup
                this_.dismiss()
            }
            4 -> {
                val this_ = target as AppUpdateTipsDialog
                this_.onCancelDownloadClick?.invoke()
            }
            5 -> {
                val this_ = target as InputDialog.Builder
                this_.etInput?.setText("")
            }
            6 -> {
                val this_ = target as PromotionTipsDialog
                this_.dismiss()
            }
            7 -> {
                val this_ = target as VipActivationUserInfoConfirmDialog
                val map = hashMapOf<String, Any?>()
                map["memberId"] = this_.memberId
                map["remark"] = this_.remark
                // The event carries the member id and remark as a map.
                ActivateVipEvent(0, map).sendEvent()
            }
            8 -> {
                val this_ = target as VocabularyStatusPopup
                // Resets the filters: the search text is cleared and the level selection set to
                // -1. The status list goes back to position 1 and is redrawn only if it was
                // elsewhere.
                this_.searchEdit?.text = Editable.Factory.getInstance().newEditable("")
                this_.levelAdapter?.apply {
                    this.selectedPosition = -1
                    notifyDataSetChanged()
                }
                this_.statusAdapter?.takeIf { it.selectedPosition != 1 }?.apply {
                    this.selectedPosition = 1
                    notifyDataSetChanged()
                }
            }
            else -> SelectTextHelper.onTextClick(target as SelectTextHelper, view)
        }
    }
}
