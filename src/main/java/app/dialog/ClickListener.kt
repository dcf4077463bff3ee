/*
 * Routes click events from ten kinds of popup, dialog, fragment and video controller through one
 * View.OnClickListener class. Each public constructor stores a fixed integer kind together with
 * its target, and onClick switches on that kind and casts the target back to the matching type.
 * Most kinds just dismiss or cancel their target. Kind 1 toggles the study report between folded
 * and unfolded with translation animations and a data request. Kind 8 gathers the popup's
 * selections and hands them to its callback, and kind 9 resets the player speed.
 */
package app.dialog

import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.export.ClickGuard
import app.dialog2.CommonDialog
import app.filter.VocabularyStatusPopup
import app.lesson.LessonPopup
import app.popup.PickerPopup
import app.popup.TimeRangePopup
import app.request.RequestParams
import com.blankj.utilcode.util.CacheDiskStaticUtils
import app.util2.getValueOrDefault
import app.util2.setViewHeightChecked
import com.classic.common.MultipleStatusView
import com.telriro.teacher.R
import com.telriro.teacher.ui.classManager.activity.ClassStudyReportActivity
import com.telriro.teacher.ui.classManager.fragment.ClassStudyReportFragment
import com.telriro.teacher.view.customView.CustomViewPager
import com.telriro.teacher.view.customView.RTextView
import com.telriro.teacher.view.dialog.AppUpdateTipsDialog
import com.telriro.teacher.view.dialog.ShowOrzInfoDialog
import com.xiao.nicevideoplayer.TxVideoPlayerController

/**
 * The primary constructor is private so that only the typed constructors below can pair a kind
 * with a target. The casts in onClick depend on that pairing, and a mismatched pair would throw
 * ClassCastException.
 */
class ClickListener private constructor(
    private val kind:Int,
    private val target: Any
) : View.OnClickListener {


    /**
     * Each constructor fixes the kind code that onClick switches on. A new target type needs both
     * a new code here and a matching branch in onClick.
     */
    constructor(
        popup: VipActivationPopup) : this(0, popup)
    constructor(
        fragment: ClassStudyReportFragment) : this(1, fragment)
    constructor(
        popup: TimeRangePopup) : this(2, popup)
    constructor(
        popup: PickerPopup) : this(3, popup)
    constructor(
        popup: LessonPopup) : this(4, popup)
    constructor(
        dialog: AppUpdateTipsDialog) : this(5, dialog)
    constructor(
        dialog: CommonDialog) : this(6, dialog)
    constructor(
        dialog: ShowOrzInfoDialog) : this(7, dialog)
    constructor(
        popup: VocabularyStatusPopup) : this(8, popup)
    constructor(
        controller: TxVideoPlayerController) : this(9, controller)
    override fun onClick(v: View) {
        when(kind){
            0->{
                @Suppress("NAME_SHADOWING") val target=target as VipActivationPopup
                target.dismiss()
            }
            1->{
                @Suppress("NAME_SHADOWING") val target=target as ClassStudyReportFragment
                //防止快速重复点击
                val currentTimeMillis = System.currentTimeMillis()
                // 800 ms debounce. lastClickTime is updated even when a click is rejected, so a
                // steady stream of quick taps keeps being ignored until an 800 ms gap. The
                // timestamp lives in ClickGuard, so it is shared with every other user of it.
                val isNotFastClick = currentTimeMillis - ClickGuard.lastClickTime >= 800L
                ClickGuard.lastClickTime = currentTimeMillis
                if (isNotFastClick) {
                    // The request is made before the toggle, so the presenter gets the rtv_unfold
                    // selected state from before this click. Its params come from the disk cache
                    // under "key_" + classId + "_" + type, and are null when nothing is cached.
                    target.presenter.process(
                        RequestParams(
                            CacheDiskStaticUtils.getString("key_"+ target.classId+"_"+ target.type,null)),
                        (target.findCachedViewById(R.id.rtv_unfold) as RTextView).isSelected)
                    // isOpen is the state after this click, the inverse of the state that was just
                    // passed to the presenter.
                    val isOpen= !(target.findCachedViewById(R.id.rtv_unfold) as RTextView).isSelected
                    (target.findCachedViewById(R.id.rtv_unfold) as RTextView).isSelected = isOpen
                    if (isOpen){
                        (target.findCachedViewById(R.id.rtv_unfold) as RTextView).text = "收起数据"
                        //状态布局上移
                        val multipleStatusView=target.findCachedViewById(
                            R.id.layoutStatusView) as MultipleStatusView
                        // The offset is negative, so the status view slides up by the height of
                        // ll_top. For example, with ll_top 200 px tall, translationY animates from
                        // 0 to -200 over 300 ms.
                        val height=-((target.findCachedViewById(R.id.ll_top) as LinearLayout).height.toFloat())

                        multipleStatusView.visibility = View.VISIBLE
                        ObjectAnimator.ofFloat(multipleStatusView, "translationY", 0f, height).apply {
                            duration = 300;
                            interpolator = LinearInterpolator();
                            start();
                        }
                        // When open, the status view takes the full ll_parent height because
                        // ll_top is covered. When closed it gets ll_parent minus ll_top, so 1600
                        // and 200 give 1400.
                        multipleStatusView.setViewHeightChecked((target.findCachedViewById(R.id.ll_parent) as LinearLayout).height)
                    }else{
                        //状态布局下移还原
                        (target.findCachedViewById(R.id.rtv_unfold) as RTextView).text = "展开数据"

                        val multipleStatusView=target.findCachedViewById(
                            R.id.layoutStatusView) as MultipleStatusView
                        // The same negative offset is used, with the animation reversed from
                        // -height back to 0.
                        val height=-((target.findCachedViewById(R.id.ll_top) as LinearLayout).height.toFloat())
                        multipleStatusView.visibility = View.VISIBLE
                        ObjectAnimator.ofFloat(multipleStatusView, "translationY", height, 0f).apply {
                            duration = 300;
                            interpolator = LinearInterpolator();
                            start();

                        }
                        multipleStatusView.setViewHeightChecked((target.findCachedViewById(R.id.ll_parent) as LinearLayout).height-(target.findCachedViewById(R.id.ll_top) as LinearLayout).height)
                    }
                    val activity = target.activity
                    // The title bar and the pager are adjusted only when the host is
                    // ClassStudyReportActivity. Any other host sees only the fragment's own
                    // changes.
                    if (activity is ClassStudyReportActivity) {
                        // The title slides up when opening and back down when closing, in step
                        // with the status view.
                        if (!isOpen){
                            val titleView=activity.findCachedViewById(R.id.ll_title) as LinearLayout
                            val height=-(titleView.height.toFloat())
                            titleView.visibility = View.VISIBLE
                            ObjectAnimator.ofFloat(titleView, "translationY", height, 0f).apply {
                                duration = 300;
                                interpolator = LinearInterpolator();
                                start();
                            }
                        }else{
                            val titleView=activity.findCachedViewById(R.id.ll_title) as LinearLayout
                            val height=-(titleView.height.toFloat())
                            titleView.visibility = View.VISIBLE
                            ObjectAnimator.ofFloat(titleView, "translationY", 0f,height).apply {
                                duration = 300;
                                interpolator = LinearInterpolator();
                                start();
                            }
                        }
                        (activity.findCachedViewById(R.id.vp) as CustomViewPager).setPagingEnabled(!isOpen)
                    }
                }
            }
            2->{
                val target=target as TimeRangePopup
                target.dismiss()
            }
            3->{
                val target=target as PickerPopup
                target.dismiss()
            }
            4->{
                val target=target as LessonPopup
                target.onCancelClick()
            }
            5->{
                val target=target as AppUpdateTipsDialog
                // If no confirm callback is set, the click has no effect and the dialog stays
                // open.
                target.onConfirmClick?.invoke()
            }

            6->{
                //取消
                (target as CommonDialog).dismiss()
            }
            7->{
                //取消
                (target as ShowOrzInfoDialog).dismiss()
            }
            8->{
                val target=target as VocabularyStatusPopup
                // selectedLevelId is null when levelAdapter is null, and empty when nothing is
                // selected. Otherwise it is the "lexiconId" value of the selected item, with "" as
                // the default.
                val selectedLevelId = target.levelAdapter?.run {
                    val selectedPosition = selectedPosition
                    if (selectedPosition != RecyclerView.NO_POSITION) {
                        getValueOrDefault(data[selectedPosition], "lexiconId", "")
                    } else {
                        ""
                    }
                }
                // Position 1 is used as the status when there is no status adapter.
                val selectedStatusPosition = target.statusAdapter?.selectedPosition ?: 1
                target.callback?.onConfirmed(
                    target.searchEdit?.text.toString().trim(), selectedLevelId, selectedStatusPosition)

                // Dismissal comes after the callback, so the callback runs while the popup is
                // still showing.
                target.dismiss()
            }
            9->{
                val target=target as TxVideoPlayerController
                // The speed is always 1.0f, whichever view was clicked. The view must be a
                // TextView, since its text is passed along as the label.
                target.setSpeed(1.0f, (v as TextView).text.toString())
            }
        }
    }
}
