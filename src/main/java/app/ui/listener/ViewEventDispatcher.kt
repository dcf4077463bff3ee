/*
 * Routes click, child-click, time-change, wheel-selection and popup-card callbacks to one of
 * eighteen host screens, dialogs or popups, picked by an integer type fixed when the dispatcher is
 * built. Each public constructor pairs one target class with its type number, so the private pair
 * of type and target cannot disagree when those constructors are used. The item-click, child-click
 * and time-change callbacks branch on type and cast target to the matching class, then read that
 * host's adapter data or fields and start an activity, show a dialog, post an event or update
 * selection state. The wheel and popup-card callbacks cast target without looking at type. Types 0
 * and 10 share one piece of global state, ClickGuard.lastClickTime, which each of them reads and
 * overwrites to drop rapid repeat clicks.
 */
package app.ui.listener

import android.Manifest
import android.content.Intent
import android.view.View
import app.classmanager.callback.FileRenameCallback
import app.classmanager.callback.RemarkCallback
import app.classmanager.callback.RemoveItemAction2
import app.dialog.DateRangePickerDialog
import app.dialog2.InputDialog
import app.dialog6.showDoubleToast
import app.export.ClickGuard
import app.export.FilePreviewHelper
import app.filter.VocabularyStatusPopup
import app.filter.WheelPickerPopup
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import app.json.JsonUtils
import app.paper.PaperExportConfirm
import app.permission.PermissionRequest
import app.popup.DatePickerPopup
import app.rationale.PermissionSettingsDialog
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener as OnTimeSelectListener
import app.util2.getWheelItemText
import app.util2.getValueOrDefault as safeGet
import com.contrarywind.listener.OnItemSelectedListener as WheelItemSelectedListener
import com.chad.library.adapter.base.BaseQuickAdapter
import com.telriro.teacher.base.bean.GroupMemberModel
import com.telriro.teacher.base.event.GrammarEvent
import com.telriro.teacher.mvp.eduResource.model.bean.DownloadInfo
import com.telriro.teacher.ui.account.activity.TeacherInfoDetailActivity
import com.telriro.teacher.ui.account.activity.TeacherManagerActivity
import com.telriro.teacher.ui.classManager.ClassCanExchangeStudentsActivity
import com.telriro.teacher.ui.classManager.activity.AddClassFileUploadActivity
import com.telriro.teacher.ui.classManager.activity.ClassDetailActivity
import com.telriro.teacher.ui.classManager.activity.ClassStudentDetailActivity
import com.telriro.teacher.ui.eduResource.fragment.EducationResourcesSearchFragment
import com.telriro.teacher.ui.makePaper.activity.PaperBookQuestionListActivity
import com.telriro.teacher.ui.makePaper.activity.PaperDetailPreviewActivity
import com.telriro.teacher.ui.makePaper.activity.PaperQuestionDetailActivity
import com.telriro.teacher.ui.makePaper.activity.PaperRecordListActivity
import com.telriro.teacher.ui.orzCourse.activity.CourseListActivity
import com.telriro.teacher.ui.questionAnalyze.activity.BookChoiceActivity
import com.telriro.teacher.ui.questionAnalyze.activity.QuestionChoiceActivity
import com.telriro.teacher.ui.questionAnalyze.fragment.GrammarDetailListFragment
import com.telriro.teacher.ui.txIM.activity.GroupConversationActivity
import com.telriro.teacher.ui.txIM.activity.GroupMemberSelectActivity
import com.telriro.teacher.ui.txIM.activity.MyGroupListActivity
import com.telriro.teacher.ui.vocabulary.activity.VocabularyVoiceRecordDetailActivity
import com.telriro.teacher.ui.vocabulary.activity.VocabularyVoiceRecordListActivity
import com.tencent.qcloud.tuicore.component.popupcard.PopupInputCard
import com.tencent.qcloud.tuikit.tuicontact.ui.view.FriendProfileLayout
import com.vmadalin.easypermissions.EasyPermissions
import com.vmadalin.easypermissions.R
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Listener that forwards adapter, wheel, date and popup-card callbacks to the
 * screen selected by [type].
 *
 *  type  0 : TeacherManagerActivity             (item click)
 *  type  1 : DateRangePickerDialog              (time select)
 *  type  2 : ClassCanExchangeStudentsActivity   (item click)
 *  type  3 : AddClassFileUploadActivity         (item child click)
 *  type  4 : ClassDetailActivity                (item click)
 *  type  5 : DatePickerPopup                    (time select)
 *  type  6 : EducationResourcesSearchFragment   (item child click)
 *  type  7 : PaperBookQuestionListActivity      (item child click)
 *  type  8 : PaperRecordListActivity            (item child click)
 *  type  9 : CourseListActivity                 (item click)
 *  type 10 : BookChoiceActivity                 (item click)
 *  type 11 : GrammarDetailListFragment          (item click)
 *  type 12 : GroupMemberSelectActivity          (item click)
 *  type 13 : MyGroupListActivity                (item click)
 *  type 14 : VocabularyVoiceRecordListActivity  (item click)
 *  type 15 : WheelPickerPopup                   (wheel select)
 *  type 16 : VocabularyStatusPopup              (item click)
 *  type 17 : FriendProfileLayout                (popup input card click)
 */
class ViewEventDispatcher private constructor(
    @JvmField val type: Int,
    @JvmField val target: Any,
) : OnItemClickListener,
    OnItemChildClickListener,
    OnTimeSelectListener,
    WheelItemSelectedListener,
    PopupInputCard.OnClickListener {

    // ── Convenience constructors ────────────────────────────────────────────

    constructor(target: TeacherManagerActivity)             : this(0, target)
    /**
     * Each constructor's number must match the case label its callback branches on; adding a host
     * means adding a constructor here and a matching case in the callback the host registers for.
     */
    constructor(target: DateRangePickerDialog)              : this(1, target)
    constructor(target: ClassCanExchangeStudentsActivity)   : this(2, target)
    constructor(target: AddClassFileUploadActivity)         : this(3, target)
    constructor(target: ClassDetailActivity)                : this(4, target)
    constructor(target: DatePickerPopup)                    : this(5, target)
    constructor(target: EducationResourcesSearchFragment)   : this(6, target)
    constructor(target: PaperBookQuestionListActivity)      : this(7, target)
    constructor(target: PaperRecordListActivity)            : this(8, target)
    constructor(target: CourseListActivity)                 : this(9, target)
    constructor(target: BookChoiceActivity)                 : this(10, target)
    constructor(target: GrammarDetailListFragment)          : this(11, target)
    constructor(target: GroupMemberSelectActivity)          : this(12, target)
    constructor(target: MyGroupListActivity)                : this(13, target)
    constructor(target: VocabularyVoiceRecordListActivity)  : this(14, target)
    constructor(target: WheelPickerPopup)                   : this(15, target)
    constructor(target: VocabularyStatusPopup)              : this(16, target)
    constructor(target: FriendProfileLayout)                : this(17, target)

    // ── OnItemClickListener ─────────────────────────────────────────────────

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Only types 0, 2, 4, 9, 10, 11, 12, 13 and 14 have their own case here; type 16, and any
        // other type whose dispatcher is used as an item-click listener, falls through to the
        // final branch and is cast to VocabularyStatusPopup.
        when (type) {
            // ── 0 : TeacherManagerActivity ───────────────────────────────
            0 -> {
                val activity = target as TeacherManagerActivity
                // ignore clicks that come within 800 ms of the previous one
                val now = System.currentTimeMillis()
                // Worked example: if the last recorded click was at 1000 ms and this one is at
                // 1500 ms, the gap is 500, which is below 800, so the click is dropped.
                val notDoubleClick = now - ClickGuard.lastClickTime >= 800L
                // The time is stored even for a dropped click, so each rejected tap pushes the
                // window forward: with clicks at 1000, 1500 and 2100 ms, the third is also dropped
                // because it is only 600 ms after the second.
                ClickGuard.lastClickTime = now
                if (!notDoubleClick) return
                // The null check only covers a missing adapter, missing data or a null element;
                // List.get still throws for an index outside the data.
                val teacher = activity.adapter?.data?.get(position) ?: return
                // The whole teacher row is serialized to a JSON string, because the detail screen
                // receives it as the "dataMap" extra alongside the row position.
                val json = JsonUtils.toJson(teacher)
                Intent(activity, TeacherInfoDetailActivity::class.java).apply {
                    putExtra("dataMap", json)
                    putExtra("position", position)
                }.also { activity.startActivity(it) }
            }
            // ── 2 : ClassCanExchangeStudentsActivity ─────────────────────
            2 -> {
                val activity = target as ClassCanExchangeStudentsActivity
                activity.bottomController?.let {
                    // The selection is toggled first and the controller refreshed after it, so
                    // whatever refresh shows already includes this row's new state.
                    it.selectAdapter.toggleSelection(position)
                    it.refresh()
                }
            }
            // ── 4 : ClassDetailActivity ──────────────────────────────────
            4 -> {
                val activity = target as ClassDetailActivity
                val item = activity.studentAdapter?.data?.get(position) ?: return
                // The class id comes from the activity rather than the row, so every student row
                // on this screen opens the detail screen for the same class.
                val classId     = activity.classId
                val studentId   = item.safeGet("studentId", "")
                val studentName = item.safeGet("studentName", "")
                Intent(activity, ClassStudentDetailActivity::class.java).apply {
                    putExtra("classId", classId)
                    putExtra("studentId", studentId)
                    putExtra("studentName", studentName)
                }.also { activity.startActivity(it) }
            }
            // ── 9 : CourseListActivity ───────────────────────────────────
            9 -> {
                val activity = target as CourseListActivity
                // The click position is handed to the activity as is; this branch reads no row
                // data itself.
                activity.openVideoList(position)
            }
            // ── 10 : BookChoiceActivity ──────────────────────────────────
            10 -> {
                val activity = target as BookChoiceActivity
                // ignore clicks that come within 800 ms of the previous one
                val now = System.currentTimeMillis()
                // This reads and writes the same ClickGuard.lastClickTime as type 0, so a click on
                // either screen can suppress a click on the other within 800 ms.
                val notDoubleClick = now - ClickGuard.lastClickTime >= 800L
                ClickGuard.lastClickTime = now
                if (!notDoubleClick) return
                // The clicked book's bookId is the only value forwarded to the question choice
                // screen.
                val item = activity.adapter?.data?.get(position) ?: return
                val bookId = item.safeGet("bookId", "")
                Intent(activity, QuestionChoiceActivity::class.java).apply {
                    putExtra("bookId", bookId)
                }.also { activity.startActivity(it) }
            }
            // ── 11 : GrammarDetailListFragment ───────────────────────────
            11 -> {
                val fragment = target as GrammarDetailListFragment
                val item = fragment.adapter?.data?.get(position) ?: return
                // No screen is opened here: the fragment's lexiconId and typeId plus the row's
                // grammarId are packed into a map and sent as a GrammarEvent whose first argument
                // is 4.
                GrammarEvent(4, HashMap<String, Any?>().apply {
                    put("lexiconId", fragment.lexiconId)
                    put("typeId", fragment.typeId)
                    put("grammarId", item.safeGet("grammarId", ""))
                }).sendEvent()
            }
            // ── 12 : GroupMemberSelectActivity ───────────────────────────
            12 -> {
                val activity = target as GroupMemberSelectActivity
                // The row is destructured as a GroupMemberModel, taking its first and third
                // components and skipping the second; the adapter is force-unwrapped here rather
                // than checked for null.
                val (nameCard, _, userId) = activity.adapter!!.data[position] as GroupMemberModel
                Intent().apply {
                    putExtra("user_namecard_select", nameCard)
                    putExtra("user_id_select", userId)
                }.also { activity.setResult(3, it) }
                activity.finish()
            }
            // ── 13 : MyGroupListActivity ─────────────────────────────────
            13 -> {
                val activity = target as MyGroupListActivity
                val item = activity.adapter?.data?.get(position) ?: return
                val groupId   = item.safeGet("groupId", "")
                val groupName = item.safeGet("groupName", "")
                Intent(activity, GroupConversationActivity::class.java).apply {
                    putExtra("groupId", groupId)
                    putExtra("title", groupName)
                }.also { activity.startActivity(it) }
            }
            // ── 14 : VocabularyVoiceRecordListActivity ───────────────────
            14 -> {
                val activity = target as VocabularyVoiceRecordListActivity
                val item = activity.adapter?.data?.get(position) ?: return
                val wordId     = item.safeGet("wordId", "")
                val title      = item.safeGet("lexiconName", "")
                // The default is the integer 0 rather than a string, so wordStatus is put into the
                // intent as an Int extra.
                val wordStatus = item.safeGet("wordStatus", 0)
                Intent(activity, VocabularyVoiceRecordDetailActivity::class.java).apply {
                    putExtra("wordId", wordId)
                    putExtra("lexiconName", title)
                    putExtra("wordStatus", wordStatus)
                    // The row position goes along with the word data, as it does for type 0.
                    putExtra("position", position)
                }.also { activity.startActivity(it) }
            }
            // ── 16 : VocabularyStatusPopup ───────────────────────────────
            else -> {
                val popup = target as VocabularyStatusPopup
                popup.statusAdapter?.apply {
                    // Tapping the row that is already selected changes nothing and skips the
                    // full-list redraw.
                    if (selectedPosition != position) {
                        selectedPosition = position
                        notifyDataSetChanged()
                    }
                }
            }
        }
    }

    // ── OnItemChildClickListener ────────────────────────────────────────────

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Types 3, 6 and 7 have their own cases; type 8 and any other type used as a child-click
        // listener fall into the final branch as PaperRecordListActivity.
        when (type) {
            // ── 3 : AddClassFileUploadActivity ───────────────────────────
            3 -> {
                val activity = target as AddClassFileUploadActivity
                // The id of the tapped child view picks the action; an id matching none of the
                // four cases does nothing.
                when (view.id) {
                    2131297348 -> {
                        // The current remark is read from the row first so that the dialog opens
                        // pre-filled; a missing adapter, data or element aborts before any dialog
                        // is built.
                        val remark = activity.fileAdapter?.data?.get(position)?.safeGet("remark", "") ?: return
                        val builder = InputDialog.Builder(activity)
                        builder.setButtons("填写", "文件备注")
                        builder.setMaxLength(100)
                        builder.setText(remark)
                        builder.setHint("请备注说明")
                        // The input callback is bound to the activity and this row's position, and
                        // the dialog can be cancelled with the positive button enabled from the
                        // start.
                        builder.inputListener = RemarkCallback(activity, position)
                        builder.cancelable = true
                        builder.positiveEnabled = true
                        builder.positiveText = "确定"
                        // create() may return null, in which case no dialog is shown; the builder
                        // itself is passed to show.
                        builder.create()?.show(builder)
                    }
                    2131296844 -> {
                        val name = activity.fileAdapter?.data?.get(position)?.safeGet("fileName", "") ?: return
                        val builder = InputDialog.Builder(activity)
                        builder.setButtons("修改", "文件名")
                        // Unlike the remark dialog, the rename dialog caps input at 20 characters
                        // instead of 100 and starts with its positive button disabled.
                        builder.setMaxLength(20)
                        builder.setHint("输入文件名")
                        builder.setText(name)
                        // The rename callback gets the original file name in addition to the
                        // activity and position.
                        builder.inputListener = FileRenameCallback(activity, position, name)
                        builder.positiveEnabled = false
                        builder.positiveText = "确定"
                        builder.create()?.show(builder)
                    }
                    2131296845 -> {
                        val item = activity.fileAdapter?.data?.get(position) ?: return
                        // This preview call passes two extra arguments, 1 and true, which the type
                        // 6 preview call leaves out.
                        FilePreviewHelper.openFile(activity, item, view, 1, true)
                    }
                    2131296843 -> {
                        // This branch only shows a confirmation dialog tagged "deleteTipsDialog";
                        // what happens on confirm is left to RemoveItemAction2, built with the
                        // activity and this row position.
                        activity.supportFragmentManager.showDoubleToast(
                            "deleteTipsDialog",
                            "是否确认从待上传文件列表移除该文件？",
                            "取消",
                            "移除",
                            null,
                            RemoveItemAction2(activity, position)
                        )
                    }
                }
            }
            // ── 6 : EducationResourcesSearchFragment ─────────────────────
            6 -> {
                val fragment = target as EducationResourcesSearchFragment
                when (view.id) {
                    // Child views with the same id do different things per type: here this id
                    // previews the file, while on the type 8 screen it opens a paper preview.
                    2131297378 -> {
                        val item = fragment.adapter?.data?.get(position) ?: return
                        FilePreviewHelper.openFile(fragment.context, item, view)
                    }
                    2131297337 -> {
                        // A download button that is already in the selected state ignores the tap.
                        if (view.isSelected) return
                        val item = fragment.adapter?.data?.get(position) ?: return
                        // The download description is built before the permission check so that
                        // the same object can either start the download at once or be parked on
                        // the fragment.
                        val info = DownloadInfo(
                            fragment.fileType,
                            item.safeGet("fileId", ""),
                            item.safeGet("fileName", ""),
                            item.safeGet("fileSuffix", ""),
                            item.safeGet("filePath", ""),
                            item.safeGet("fileMd5", "")
                        )
                        // Without a context, which happens when the fragment is not attached,
                        // neither the download nor the permission request is attempted.
                        val ctx2 = fragment.context ?: return
                        if (EasyPermissions.hasPermissions(ctx2, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            fragment.startDownloadService(info)
                        } else {
                            // The pending download is stored before any permission prompt, so it
                            // is already in place when the permission result comes back.
                            fragment.pendingDownload = info
                            val perms = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            val hostContext = fragment.context
                            // The returned string is not assigned to anything; the rationale text
                            // used in the request is the literal message passed below.
                            hostContext?.getString(R.string.rationale_ask)
                            val positiveText = hostContext?.getString(android.R.string.ok)
                            val negativeText = hostContext?.getString(android.R.string.cancel)
                            val request = PermissionRequest(
                                0,
                                1001,
                                perms,
                                "申请储存空间权限，用于存放下载的文件!",
                                positiveText,
                                negativeText
                            )
                            // This check repeats the one above for the same single permission;
                            // only when it reports a grant again does the code reach the direct
                            // result dispatch below.
                            if (!EasyPermissions.hasPermissions(fragment.context, *request.perms)) {
                                // show the rationale first when the system suggests it, else ask directly
                                val hostActivity = fragment.activity
                                // The rationale path is taken if the system asks for an
                                // explanation for any of the requested permissions.
                                val showRationale = request.perms.any {
                                    fragment.shouldShowRequestPermissionRationale(it)
                                }
                                if (showRationale) {
                                    if (hostActivity != null) {
                                        // The settings dialog needs a host activity; with or
                                        // without it the method returns, so no system prompt is
                                        // shown on the rationale path.
                                        PermissionSettingsDialog(hostActivity, request).show()
                                    }
                                    return
                                }
                                // Asking through the fragment rather than the activity means the
                                // system delivers the grant result to the fragment's own
                                // permission callback.
                                fragment.requestPermissions(request.perms, request.code)
                                return
                            }
                            // already granted: report every permission as granted
                            EasyPermissions.onRequestPermissionsResult(
                                request.code,
                                request.perms,
                                IntArray(request.perms.size),
                                fragment
                            )
                        }
                    }
                }
            }
            // ── 7 : PaperBookQuestionListActivity ────────────────────────
            7 -> {
                val activity = target as PaperBookQuestionListActivity
                val item = activity.adapter?.data?.get(position) ?: return
                val totalPaperId = activity.totalPaperId
                val questionId  = item.safeGet("questionId", "")
                // This local named type shadows the dispatcher's type property for the rest of the
                // branch; it holds the row's "iden" value, defaulting to 0.
                val type        = item.safeGet("iden", 0)
                val titleName   = activity.titleName
                Intent(activity, PaperQuestionDetailActivity::class.java).apply {
                    putExtra("paperId", totalPaperId)
                    putExtra("questionId", questionId)
                    putExtra("type", type)
                    putExtra("titleName", titleName)
                    // The position extra is always -1 here, not the clicked row.
                    putExtra("position", -1)
                }.also { activity.startActivity(it) }
            }
            // ── 8 : PaperRecordListActivity ──────────────────────────────
            else -> {
                val activity = target as PaperRecordListActivity
                when (view.id) {
                    2131297346 -> {
                        val item = activity.adapter?.data?.get(position) ?: return
                        // Only an editStatis of exactly 0 goes to the question-count path; any
                        // other value, including a missing key read as 1, shows the export dialog
                        // instead.
                        if (item.safeGet("editStatis", 1) == 0) {
                            activity.saveQuestionCountAndOpenBookType(
                                item.safeGet("paperId", ""),
                                item.safeGet("questionCount", "0")
                            )
                        } else {
                            // This overload takes more arguments than the one used for type 3: the
                            // paper name wrapped in 【】 as a second text line, a boolean, an empty
                            // lambda and the PaperExportConfirm action built from the row and the
                            // activity.
                            activity.supportFragmentManager.showDoubleToast(
                                "exportTips",
                                "确定导出当前试卷到手机？",
                                "【${item.safeGet("paperName", "试卷")}】",
                                "取消",
                                "导出",
                                true,
                                { },
                                PaperExportConfirm(item, activity)
                            )
                        }
                    }
                    2131297378 -> {
                        val item = activity.adapter?.data?.get(position) ?: return
                        val paperId   = item.safeGet("paperId", "")
                        val paperName = item.safeGet("paperName", "")
                        // Only the paper id and name are forwarded; the preview screen receives no
                        // position.
                        Intent(activity, PaperDetailPreviewActivity::class.java).apply {
                            putExtra("paperId", paperId)
                            putExtra("paperName", paperName)
                        }.also { activity.startActivity(it) }
                    }
                }
            }
        }
    }

    // ── OnTimeSelectListener ────────────────────────────────────────────────

    override fun onTimeSelectChanged(date: Date?) {
        // Types 1 and 5 are told apart here; any other type used as a time listener is cast to
        // DatePickerPopup.
        when (type) {
            // ── 1 : DateRangePickerDialog ────────────────────────────────
            1 -> {
                val dialog = target as DateRangePickerDialog
                // In single-date mode the picked date is written to the end date only, and the
                // start date and range checks are skipped.
                if (!dialog.isRange) {
                    dialog.endDate.time = date
                    dialog.updateEndLabel()
                    return
                }
                dialog.startDate.time = date
                dialog.updateStartLabel()
                // A null span falls back to 5 months when the limit is computed below.
                val monthSpan = dialog.maxMonthSpan
                // a span of -1 leaves the end date unchecked
                if (monthSpan == -1) return
                // The limit is the new start date plus the span in months, so it moves with every
                // start-date change.
                val limit = Calendar.getInstance(Locale.CHINESE).apply {
                    time = dialog.startDate.time
                    add(Calendar.MONTH, monthSpan ?: 5)
                }
                val start = dialog.startDate.timeInMillis
                val end = dialog.endDate.timeInMillis
                // keep the end date while it lies in [start, start + span)
                if (start <= end && end < limit.timeInMillis) return
                // A rejected end date is replaced by the day after the start, which always lies
                // inside the allowed range.
                val nextDay = Calendar.getInstance(Locale.CHINESE).apply {
                    time = dialog.startDate.time
                    add(Calendar.DAY_OF_MONTH, 1)
                }
                // The end label is refreshed only when the end date actually changes; a kept end
                // date leaves its label alone.
                dialog.endDate.time = nextDay.time
                dialog.updateEndLabel()
            }
            // ── 5 : DatePickerPopup ──────────────────────────────────────
            else -> {
                val popup = target as DatePickerPopup
                // Only the popup's start calendar is updated; no label or other field is touched
                // here.
                popup.startCalendar.time = date
            }
        }
    }

    // ── WheelItemSelectedListener ───────────────────────────────────────────

    override fun onItemSelected(position: Int) {
        // The cast does not check type, so only a dispatcher built from a WheelPickerPopup can be
        // registered as a wheel listener without a ClassCastException.
        val popup = target as WheelPickerPopup
        popup.selectedIndex = position
        // The index and the displayed text are stored together so the popup holds both; wheelView
        // must already be set when the first selection arrives.
        popup.selectedText = popup.wheelView!!.getWheelItemText(position)
    }

    // ── PopupInputCard.OnClickListener ──────────────────────────────────────

    override fun onClick(result: String?) {
        // The entered text, which may be null, is handed with the layout to
        // FriendProfileLayout.modifyRemark; as with the wheel callback, type is not checked before
        // the cast.
        FriendProfileLayout.modifyRemark(target as FriendProfileLayout, result)
    }
}
