/*
 * Turns one View.OnClickListener into fifteen target-specific click behaviours. Each public
 * constructor pairs its argument with a fixed integer code through the private constructor.
 * onClick switches on that code and casts target back to the type that constructor accepted, so
 * that pairing is what keeps each cast valid. Codes 0 to 13 have explicit branches, and code 14,
 * from the TxVideoPlayerController constructor, lands in else. Branches 0 and 9 read and write the
 * same ClickGuard.lastClickTime, so a click handled by one can debounce the other within 800 ms.
 */
package app.presenter2

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.dialog.DateRangePickerDialog
import app.export.ClickGuard
import app.export.SelectModeBar
import app.filter.VocabularyStatusPopup
import app.filter.WheelPickerPopup
import search.QuestionSearchHelper
import voicerecord.VoiceRecordListFilterCallback
import util.task.TaskRunnable
import app.popup.StudyReportPopup
import app.popup.TimePickerPopup
import app.popup.TimeRangePopup
import app.prefs.SettingsPresenter
import app.util2.setVisible
import com.blankj.utilcode.util.ToastUtils
import com.telriro.teacher.R
import com.telriro.teacher.base.BaseFragment
import com.telriro.teacher.ui.classManager.fragment.BaseStudyReportFragment
import com.telriro.teacher.ui.eduResource.fragment.EducationResourcesSearchFragment
import com.telriro.teacher.ui.makePaper.activity.PaperSelectedQuestionsActivity
import com.telriro.teacher.ui.questionAnalyze.fragment.GrammarDetailFragment
import com.telriro.teacher.ui.vocabulary.activity.VocabularyVoiceRecordListActivity
import com.telriro.teacher.view.dialog.DoubleShowToastDialog
import com.telriro.teacher.view.dialog.UserAgreementTipsDialog
import com.xiao.nicevideoplayer.NiceVideoPlayer
import com.xiao.nicevideoplayer.TxVideoPlayerController
import report.ui.ReportTypeListener
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ThreadUtils

// 通用点击分发器：按 type 执行对应目标的点击逻辑
class ClickDispatcher private constructor(
    val type: Int,
    val target: Any
) : View.OnClickListener {

    constructor(bar: SelectModeBar<*>) : this(10, bar)

    constructor(fragment: BaseFragment) : this(0, fragment)

    constructor(fragment: BaseStudyReportFragment) : this(3, fragment)

    constructor(fragment: EducationResourcesSearchFragment) : this(6, fragment)

    constructor(fragment: GrammarDetailFragment) : this(8, fragment)

    constructor(activity: VocabularyVoiceRecordListActivity) : this(9, activity)

    constructor(dialog: DoubleShowToastDialog) : this(11, dialog)

    constructor(dialog: UserAgreementTipsDialog) : this(12, dialog)

    constructor(controller: TxVideoPlayerController) : this(14, controller)

    constructor(dialog: DateRangePickerDialog) : this(2, dialog)

    constructor(popup: WheelPickerPopup) : this(13, popup)

    /**
     * The lambda is stored as Any, which is why branch 1 needs an unchecked cast to invoke it.
     */
    constructor(block: (View) -> Unit) : this(1, block)

    constructor(popup: TimeRangePopup) : this(4, popup)

    constructor(popup: TimePickerPopup) : this(5, popup)

    constructor(helper: QuestionSearchHelper) : this(7, helper)

    override fun onClick(v: View) {
        when (type) {
            0 -> { // BaseFragment: 防抖 + reloadCurrentData
                val target = target as BaseFragment
                val current = System.currentTimeMillis()
                // The reload path is skipped when a status view exists with status 0 or 1; in that
                // case the click returns without updating the shared timestamp, unlike branch 9.
                if (!(target.statusView != null && target.statusView!!.viewStatus == 0) && !(target.statusView != null && target.statusView!!.viewStatus == 1)) {
                    // ClickGuard.lastClickTime holds the last click time and is shared with branch 9.
                    // The stamp is written even when the click is ignored. Example: clicks at
                    // 1000, 1500 and 2100 ms each fall within 800 ms of the one before, so only
                    // the first reloads.
                    val flag = (current - ClickGuard.lastClickTime) >= 800
                    ClickGuard.lastClickTime = current
                    if (flag) {
                        target.loadData()
                        target.shouldLoadOnResume()
                    }
                }
            }
            1 -> { // 自定义函数式点击回调（lambda）
                @Suppress("UNCHECKED_CAST")
                val block = target as (View) -> Unit
                // 转发原始点击事件，保持与 View.click 行为一致
                block(v)
            }
            2 -> { // DateRangePickerDialog: 原点击逻辑
                val dlg = target as DateRangePickerDialog
                // A click on an already selected view is ignored; otherwise it takes the selection
                // from startView, range mode is turned off and the picker options are rebuilt to
                // match.
                if (!v.isSelected) {
                    v.isSelected = true
                    dlg.startView?.isSelected = false
                    dlg.isRange = false
                    dlg.refreshPickerOptions()
                }
            }
            3 -> { // BaseStudyReportFragment: 原点击逻辑
                val frag = target as BaseStudyReportFragment
                if (frag.getContext() != null && frag.lexiconList != null) {
                    // The popup is built lazily on the first click that has a context and lexicon
                    // list, then kept in dataRequest for reuse.
                    if (frag.dataRequest == null) {
                        frag.dataRequest = StudyReportPopup(
                            frag.requireContext(),
                            frag.lexiconList!!,
                            ReportTypeListener(frag)
                        )
                    }
                    // A popup already on screen is dismissed first, so every click shows it again
                    // anchored under the clicked view, after which its listener is told that
                    // everything is selected.
                    if (frag.dataRequest != null && frag.dataRequest!!.isShowing) {
                        frag.dataRequest?.dismiss()
                    }
                    frag.dataRequest?.showAsDropDown(v)
                    frag.dataRequest?.listener?.onSelectAllChanged(true)
                }
            }
            4 -> { // TimeRangePopup: 原点击逻辑
                val popup = target as TimeRangePopup
                // Same pattern as branch 2: a repeat click on the selected view does nothing;
                // otherwise endTimeView loses the selection, selectingStart becomes true and the
                // wheels are repopulated.
                if (!v.isSelected) {
                    v.isSelected = true
                    popup.endTimeView?.isSelected = false
                    popup.selectingStart = true
                    popup.populateWheels()
                }
            }
            5 -> { // TimePickerPopup: 原点击逻辑
                val popup = target as TimePickerPopup
                popup.dismiss()
            }
            6 -> { // EducationResourcesSearchFragment: 原点击逻辑
                val frag = target as EducationResourcesSearchFragment
                // The non-null cast requires edt_input to exist; a null lookup throws before the
                // keyboard is hidden or onBackPressed runs.
                KeyboardUtils.hideSoftInput(frag.getViewById(R.id.edt_input) as EditText)
                frag.activity?.onBackPressed()
            }
            7 -> { // 自定义 Helper：跳转选题页
                val helper = target as QuestionSearchHelper
                val refRef = helper.contextRef
                val context = refRef?.get()
                val paperId = helper.paperId
                // Both the reference holder and the context it returns can be null; the page opens
                // only when both are present, carrying paperId under the key paperId.
                if (refRef != null && context != null) {
                    val startAct = Intent(context, PaperSelectedQuestionsActivity::class.java)
                    startAct.putExtra("paperId", paperId)
                    context.startActivity(startAct)
                }
            }
            8 -> { // GrammarDetailFragment: 原点击逻辑（延迟初始化播放器）
                val fragment = target as GrammarDetailFragment
                // A null or empty videoPath only shows a toast and leaves the clicked view and
                // cover visible; otherwise the path is appended to a fixed base address.
                if (TextUtils.isEmpty(fragment.videoPath)) {
                    ToastUtils.showShort("很抱歉，没找到资源!")
                } else {
                    val videoUrl = "https://video.example" + fragment.videoPath

                    // The player is set up only if its view is found, but once a path exists the
                    // clicked view and the cover are hidden either way.
                    if (fragment.getViewById(R.id.nice_video_player) != null) {
                        (fragment.getViewById(R.id.nice_video_player) as NiceVideoPlayer).setPlayerType(
                            111
                        )
                        val player = fragment.getViewById(R.id.nice_video_player) as NiceVideoPlayer
                        player.setUp(videoUrl, null)
                        val controller = TxVideoPlayerController(fragment.context)
                        controller.setImage(2131558438)
                        controller.moreButton.setVisibility(View.GONE)
                        controller.batteryView.setVisibility(View.GONE)
                        controller.shareButton.setVisibility(View.GONE)
                        controller.titleView.setVisibility(View.GONE)
                        (fragment.getViewById(R.id.nice_video_player) as NiceVideoPlayer).setController(
                            controller
                        )
                        (fragment.getViewById(R.id.nice_video_player) as NiceVideoPlayer).start()
                    }
                    v.setVisibility(View.GONE)
                    val ivCover: ImageView? = fragment.getViewById(R.id.iv_bg_cover) as ImageView?
                    if (ivCover != null) {
                        ivCover.setVisible(false)
                    }
                }
            }
            9 -> { // VocabularyVoiceRecordListActivity: 原点击逻辑
                val activity = target as VocabularyVoiceRecordListActivity
                val current = System.currentTimeMillis()
                // Uses the same 800 ms window as branch 0, but the stamp is written afterwards
                // even for ignored clicks. The first accepted click creates the filter popup and
                // delays the task by 300 ms; later ones reuse it with no delay. Example: with the
                // stamp at 5000, a click at 5600 is ignored and moves the stamp, so a click at
                // 6300 is also ignored.
                if ((current - ClickGuard.lastClickTime) >= 800) {
                    var delay: Long = 0
                    if (activity.filter == null) {
                        delay = 300
                        activity.filter =
                            VocabularyStatusPopup(activity, VoiceRecordListFilterCallback(activity))
                    }
                    ThreadUtils.getMainHandler().postDelayed(TaskRunnable(activity), delay.toLong())
                }
                ClickGuard.lastClickTime = current
            }
            10 -> { // SelectModeBar: 全选切换
                val bar = target as SelectModeBar<*>
                // A set onSelectAll callback replaces the default handling; without it, both the
                // adapter and the bar are updated with false.
                val act = bar.onSelectAll
                if (act != null) {
                    act()
                } else {
                    bar.adapter.selectAll(false)
                    bar.updateSelectAllState(false)
                }
            }
            11 -> { // DoubleShowToastDialog: 原点击逻辑
                val dlg = target as DoubleShowToastDialog
                // The dialog closes before okCallback runs; with no callback the click only closes
                // it.
                dlg.dismiss()
                dlg.okCallback?.invoke()
            }
            12 -> { // UserAgreementTipsDialog: 原点击逻辑
                val dlg = target as UserAgreementTipsDialog
                // The acknowledgement flag is stored with apply(), which updates the preferences
                // in memory at once and writes to disk in the background, before the dialog closes
                // and index 0 goes to the listener if one is set.
                SettingsPresenter.getInstance("", 0).sharedPreferences.edit().putBoolean("userAgreementIsShow", true)
                    .apply()
                dlg.dismiss()
                dlg.onIndexClickListener?.onClick(0)
            }
            13 -> { // WheelPickerPopup: 原点击逻辑
                val pop = target as WheelPickerPopup
                pop.dismiss()
            }
            else -> {
                val controller = target as TxVideoPlayerController
                // Only code 14 reaches here. The clicked view must be a TextView; its current text
                // is passed with speed 1.5.
                controller.setSpeed(1.5f, (v as TextView).getText().toString())
            }
        }
    }
}
