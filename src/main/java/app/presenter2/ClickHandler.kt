/*
 * Routes clicks from many screens, dialogs and popups through one View.OnClickListener class. Each
 * public constructor accepts exactly one owner type and pairs it with a fixed kind code. The
 * private primary constructor keeps kind and owner type matched, so the cast at the top of each
 * branch in onClick cannot fail. Kind 12, the video controller, is handled by the else branch, so
 * any unlisted kind would also be cast to TxVideoPlayerController.
 */
package app.presenter2

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.dialog.DateRangePickerDialog
import app.dialog.VipActivationPopup
import app.export.ClickGuard
import app.filter.VocabularyStatusPopup
import app.filter.WheelPickerPopup
import app.popup.DatePickerPopup
import app.popup.PickerPopup
import com.blankj.utilcode.util.KeyboardUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseActivity
import com.telriro.teacher.ui.classManager.activity.StudyReportActivity
import com.telriro.teacher.ui.classManager.fragment.StudentSearchFragment
import com.telriro.teacher.view.customView.CustomViewPager
import com.telriro.teacher.view.dialog.AppUpdateTipsDialog
import com.telriro.teacher.view.dialog.SingleShowToastDialog
import com.telriro.teacher.view.dialog.VipActivationUserInfoConfirmDialog
import com.xiao.nicevideoplayer.TxVideoPlayerController
import app.util2.getValueOrDefault
import v6.AnalyzeRecordDialog

class ClickHandler private constructor(@JvmField val kind: Int, @JvmField val owner: Any)
    : View.OnClickListener {

    constructor(d: BaseActivity) : this(0, d)
    constructor(d: DateRangePickerDialog) : this(1, d)
    constructor(d: VipActivationPopup) : this(2, d)
    constructor(d: StudyReportActivity) : this(3, d)
    constructor(d: StudentSearchFragment) : this(4, d)
    constructor(d: DatePickerPopup) : this(5, d)
    constructor(d: PickerPopup) : this(6, d)
    constructor(d: AnalyzeRecordDialog) : this(7, d)
    constructor(d: AppUpdateTipsDialog) : this(8, d)
    constructor(d: SingleShowToastDialog) : this(9, d)
    constructor(d: WheelPickerPopup) : this(10, d)
    constructor(d: VocabularyStatusPopup) : this(11, d)
    constructor(d: TxVideoPlayerController) : this(12, d)

    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                owner as BaseActivity
                val model = owner.statusView
                // A null statusView makes viewStatus null, which matches neither 0 nor 1, so the
                // click goes on to the throttle.
                if (model?.viewStatus == 0 || model?.viewStatus == 1) return
                // 800ms 内的重复点击忽略
                val current = System.currentTimeMillis()
                // ClickGuard.lastClickTime holds the last click time and is shared with kind 11, so a
                // tap on either one suppresses both for 800 ms. Ignored taps also store their
                // time, so taps 500 ms apart keep being ignored.
                val free = current - ClickGuard.lastClickTime >= 800L
                ClickGuard.lastClickTime = current
                if (free) owner.loadData()
            }
            1 -> {
                owner as DateRangePickerDialog
                // Clicking the side that is already selected does nothing. Otherwise this view is
                // selected, endView is deselected and isRange is set to true before
                // refreshPickerOptions runs, so the picker is rebuilt with the new flag.
                if (view.isSelected) return
                view.isSelected = true
                owner.endView?.isSelected = false
                owner.isRange = true
                owner.refreshPickerOptions()
            }
            2 -> {
                owner as VipActivationPopup
                val editText = owner.viewHolder?.getView<EditText>(R.id.et_content)
                // Nothing happens unless the popup has an adapter and the item at selectedPosition
                // is non-null.
                owner.adapter?.let { adapter ->
                    adapter.getItem(adapter.selectedPosition)?.run {
                        KeyboardUtils.hideSoftInput(editText!!)
                        // An old fragment with the tag "VipActivationDialog" is removed only if it
                        // is a SingleShowToastDialog. The confirm dialog is then shown under that
                        // same tag.
                        owner.fragmentManager.findFragmentByTag("VipActivationDialog")?.also { fragment ->
                            if (fragment is SingleShowToastDialog) owner.fragmentManager.beginTransaction().remove(fragment).commit()
                        }
                        // The array order must match the index-to-key mapping below. Index 1 is
                        // the typed edit text and is stored as "remark", and the other values are
                        // read from the selected item with "" as the fallback.
                        val values = arrayOf(getValueOrDefault(this, "memberId", ""), editText.text.toString(),
                                getValueOrDefault(this, "nickName", ""), getValueOrDefault(this, "phone", ""),
                                getValueOrDefault(this, "headPortrait", ""), getValueOrDefault(this, "memberNo", ""))
                        VipActivationUserInfoConfirmDialog().apply {
                            arguments = Bundle().run {
                                // Reordering values means changing this when as well, because keys
                                // are chosen only by position.
                                for (index in 0 until values.size) {
                                    when (index) {
                                        0 -> putString("memberId", values[index])
                                        1 -> putString("remark", values[index])
                                        2 -> putString("nickName", values[index])
                                        3 -> putString("phone", values[index])
                                        4 -> putString("headPortrait", values[index])
                                        5 -> putString("memberNo", values[index])
                                    }
                                }
                                // run returns the filled Bundle, so it becomes the dialog's
                                // arguments.
                                this
                            }
                            show(owner.fragmentManager, "VipActivationDialog")
                        }
                    }
                }
            }
            3 -> {
                owner as StudyReportActivity
                // Both paths end in refreshCustomFragment. The pager is moved to page 2 first only
                // when it is on another page.
                if ((owner.findCachedViewById(R.id.vp) as CustomViewPager).currentItem == 2) owner.refreshCustomFragment()
                else {
                    (owner.findCachedViewById(R.id.vp) as CustomViewPager).currentItem = 2
                    owner.refreshCustomFragment()
                }
            }
            4 -> {
                owner as StudentSearchFragment
                // The keyboard is hidden before navigating back, while the fragment's input view
                // is still reachable.
                KeyboardUtils.hideSoftInput(owner.findCachedViewById(R.id.edt_input) as EditText)
                owner.activity?.onBackPressed()
            }
            5 -> {
                owner as DatePickerPopup
                owner.dismiss()
            }
            6 -> {
                owner as PickerPopup
                owner.dismiss()
                // The popup is dismissed before dismissCallback is called with -1.
                owner.dismissCallback?.onClick(-1)
            }
            7 -> {
                owner as AnalyzeRecordDialog
                owner.dismiss()
            }
            8 -> {
                owner as AppUpdateTipsDialog
                // The close callback runs only if one is set. The dialog is not dismissed here.
                owner.onCloseClick?.run { invoke() }
            }
            9 -> {
                owner as SingleShowToastDialog
                owner.dismiss()
                // The dialog is dismissed first, and okCallback runs afterward if present.
                owner.okCallback?.run { invoke() }
            }
            10 -> {
                owner as WheelPickerPopup
                owner.dismiss()
                // Same order as kind 6: dismiss, then notify actionListener with -1.
                owner.actionListener?.onClick(-1)
            }
            11 -> {
                owner as VocabularyStatusPopup
                val current = System.currentTimeMillis()
                val free = current - ClickGuard.lastClickTime >= 800L
                ClickGuard.lastClickTime = current
                // This uses the same 800 ms rule as kind 0, so an ignored tap still pushes the
                // window forward.
                if (free) owner.initData()
            }
            else -> {
                owner as TxVideoPlayerController
                // The speed is fixed at 1.25 and the label comes from the clicked view. A view
                // that is not a TextView throws ClassCastException.
                owner.setSpeed(1.25f, (view as TextView).text.toString())
            }
        }
    }
}
