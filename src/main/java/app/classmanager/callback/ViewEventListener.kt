/*
 * Routes list-item taps, child-view taps, long presses, wheel selections, pop-menu actions and one
 * preferences read for many screens through one listener type. Each public constructor fixes an
 * integer kind for its host type, and every callback switches on that kind and casts host back to
 * that concrete type before acting. Most branches read a row map from the host's adapter with
 * getValueOrDefault, then start an activity with extras, show a confirm dialog or picker whose
 * result goes to a follow-up callback holding the host and row position, or post an event. Two
 * branches share the ClickGuard timestamp to drop rapid repeat taps. Because every cast is
 * unchecked, an instance must be registered only for the callback its kind is handled in.
 */
package app.classmanager.callback

import android.app.ActivityOptions
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.text.TextUtils
import android.view.View
import androidx.datastore.preferences.core.Preferences
import app.analyze.listener.AnalyzeTextCallback
import app.analyze.listener.ConfirmDeleteAction
import app.analyze.listener.RemoveItemAction
import app.chat.callback2.ChangeLordRequest
import app.chat.callback2.GroupManagerSettingRequest
import com.blankj.utilcode.util.ClipboardUtils
import app.datastore.PreferencesTransform
import app.dialog2.InputDialog
import app.export.ClickGuard
import app.export.FilePreviewHelper
import app.export.PermissionHelper
import app.filter.WheelPickerPopup
import app.popup.DatePickerPopup
import app.popup.StudyReportPopup
import app.popup.TimeRangePopup
import app.presenter2.BundleBuilder
import app.request.RequestParams
import app.dialog6.showDoubleToast
import app.util2.getValueOrDefault
import app.util2.getWheelItemText
import app.util2.putValue
import app.util2.showShortToast
import com.blankj.utilcode.constant.PermissionConstants
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnItemLongClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.contrarywind.listener.OnItemSelectedListener
import com.telriro.teacher.R
import com.telriro.teacher.base.event.GrammarEvent
import com.telriro.teacher.base.event.ToGrammarDetailEvent
import com.telriro.teacher.mvp.eduResource.model.bean.DownloadInfo
import com.telriro.teacher.ui.classManager.activity.AddAbsenceMakeUpRecordActivity2
import com.telriro.teacher.ui.classManager.activity.BaseClassFileActivity
import com.telriro.teacher.ui.classManager.activity.ClassCanTransferInStudentActivity
import com.telriro.teacher.ui.classManager.activity.ClassExamRecordDetailActivity
import com.telriro.teacher.ui.classManager.activity.ClassExamRecordListActivity
import com.telriro.teacher.ui.classManager.activity.ClassStudentDetailActivity
import com.telriro.teacher.ui.classManager.activity.StudentInformationSupplementActivity
import com.telriro.teacher.ui.eduResource.fragment.EducationResourcesDescFragment
import com.telriro.teacher.ui.makePaper.activity.PaperBookDetailActivity
import com.telriro.teacher.ui.makePaper.activity.PaperBookTypeActivity
import com.telriro.teacher.ui.makePaper.activity.PaperLexiconDetailActivity
import com.telriro.teacher.ui.makePaper.activity.PaperSelectedQuestionsActivity
import com.telriro.teacher.ui.questionAnalyze.activity.AddAnalyzeMainActivity
import com.telriro.teacher.ui.questionAnalyze.activity.AssociateGrammarActivity
import com.telriro.teacher.ui.questionAnalyze.adapter.AnalyzeLinkGrammarAdapter
import com.telriro.teacher.ui.questionAnalyze.fragment.GrammarTotalFragment
import com.telriro.teacher.ui.txIM.activity.GroupChangeLordActivity
import com.telriro.teacher.ui.txIM.activity.GroupManagerSettingActivity
import com.telriro.teacher.ui.txIM.activity.GroupMemberInfoDetailActivity
import com.telriro.teacher.ui.txIM.activity.GroupMembersBatchAddActivity
import com.telriro.teacher.ui.txIM.activity.GroupMembersDetailActivity
import com.telriro.teacher.ui.txIM.activity.GroupMembersRemoveListActivity
import com.telriro.teacher.ui.txIM.fragment.ConversationListFragment
import com.telriro.teacher.view.customView.RTextView
import com.telriro.teacher.view.dialog.TransferInStudentConfirmDialog
import com.tencent.mmkv.MMKV
import com.tencent.qcloud.tuicore.component.action.PopActionClickListener
import com.tencent.qcloud.tuikit.tuichat.util.DataStoreUtil
import com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationInfo
import com.tencent.qcloud.tuikit.tuiconversation.ui.view.ConversationLayout
import media.AudioPlayer2
import java.util.Date
import java.util.Locale

/**
 * The private constructor pairs an integer kind with an untyped host, so the public constructors
 * below are the only way to build one. The cast each callback makes on host is only valid for the
 * kind that constructor set.
 */
class ViewEventListener private constructor(
    val kind: Int,
    val host: Any,
) : OnItemClickListener, OnItemLongClickListener, OnItemSelectedListener,
    OnItemChildClickListener, PopActionClickListener, PreferencesTransform {

    /**
     * Each secondary constructor pins kind to a fixed number for one host type. For example, a
     * BaseClassFileActivity host gives kind 1, which onItemClick and onItemChildClick both match.
     * These numbers must stay in step with the when branches below.
     */
    constructor(host: AddAbsenceMakeUpRecordActivity2) : this(0, host)
    constructor(host: BaseClassFileActivity) : this(1, host)
    constructor(host: ClassCanTransferInStudentActivity) : this(2, host)
    constructor(host: ClassExamRecordListActivity) : this(3, host)
    constructor(host: ClassStudentDetailActivity) : this(4, host)
    constructor(host: StudentInformationSupplementActivity) : this(5, host)
    constructor(host: TimeRangePopup) : this(6, host)
    constructor(host: StudyReportPopup) : this(7, host)
    constructor(host: EducationResourcesDescFragment) : this(8, host)
    constructor(host: PaperBookTypeActivity) : this(9, host)
    constructor(host: PaperSelectedQuestionsActivity) : this(10, host)
    constructor(host: AddAnalyzeMainActivity) : this(11, host)
    /**
     * A view holder host gets kind 12. onItemClick uses it to read the holder's own adapter
     * position alongside the tapped inner position.
     */
    constructor(host: BaseViewHolder) : this(12, host)
    constructor(host: GrammarTotalFragment) : this(13, host)
    constructor(host: GroupChangeLordActivity) : this(14, host)
    constructor(host: GroupManagerSettingActivity) : this(15, host)
    constructor(host: GroupMembersDetailActivity) : this(16, host)
    constructor(host: ConversationListFragment) : this(17, host)
    /**
     * A preferences key host gets kind 18, which only apply uses.
     */
    constructor(host: Preferences.Key<*>) : this(18, host)

    /**
     * Dispatches a whole-row tap by kind for kinds 1, 2, 3, 7, 9, 12 and 13. Every other kind
     * falls to the else branch, which treats host as GroupMembersDetailActivity (kind 16).
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        when (kind) {
            // 班级文件：点一行预览文件
            1 -> (host as BaseClassFileActivity).previewFile(view, position)
            // Tapping a target class row opens a confirm dialog for moving the selected students
            // into that class.
            2 -> {
                val activity = host as ClassCanTransferInStudentActivity
                val now = System.currentTimeMillis()
                // ignore taps that follow the previous one within 800 ms
                val allowed = now - ClickGuard.lastClickTime >= 800L
                // The timestamp is stored even when the tap is dropped, so a steady run of fast
                // taps keeps being ignored. With taps at 0, 500 and 1000 ms, only the first
                // passes, because each later gap is measured from the tap just before it.
                ClickGuard.lastClickTime = now
                if (allowed) {
                    val data = activity.adapter?.data?.get(position)
                    if (data != null) {
                        val outClassId = activity.outClassId
                        val outClassName = activity.outClassName
                        val studentListJson = activity.studentListJson
                        val classId = getValueOrDefault<String?>(data, "classId", "")!!
                        val className = getValueOrDefault<String?>(data, "className", "")!!
                        val teacherName = getValueOrDefault<String?>(data, "teacherName", "")!!
                        val schoolName = getValueOrDefault<String?>(data, "schoolName", "")!!
                        val levelName = getValueOrDefault<String?>(data, "levelName", "")!!
                        // Joins the target class details into one dash-separated label. Row values
                        // A, B, C and D give "A-B老师-C-D", where the teacher name gets the 老师
                        // suffix.
                        val classInfo = String.format(
                            Locale.CHINESE, "%s-%s老师-%s-%s", className, teacherName, schoolName, levelName
                        )
                        TransferInStudentConfirmDialog().apply {
                            // The dialog arguments carry the source class id and name, the
                            // students as JSON, and the target class id plus the composed label.
                            // Confirmation is handled by TransferStudentsInvoker, which holds the
                            // activity.
                            val bundle = BundleBuilder.build(
                                "outClassId", outClassId,
                                "outClassName", outClassName
                            )
                            bundle.putString("studentListJson", studentListJson)
                            bundle.putString("inClassId", classId)
                            bundle.putString("inClassName", classInfo)
                            arguments = bundle
                            confirmListener = TransferStudentsInvoker(activity)
                            show(activity.supportFragmentManager, "submitTipsDialog")
                        }
                    }
                }
            }
            // In select mode a tap toggles that record's selection and refreshes the save button.
            // Outside select mode it opens the record detail screen. A null adapter makes the tap
            // do nothing.
            3 -> {
                val activity = host as ClassExamRecordListActivity
                val adapter = activity.adapter
                if (adapter != null && adapter.selectMode) {
                    val selectBar = activity.selectBar
                    // With select mode on but no selectBar, the tap is ignored rather than falling
                    // through to open the detail screen.
                    if (selectBar != null) {
                        selectBar.adapter.toggleItemSelected(position)
                        selectBar.updateSaveEnabled()
                    }
                } else if (adapter != null) {
                    val item = adapter.data[position]
                    if (item != null) {
                        val examRecordId =
                            getValueOrDefault<String?>(item, "examRecordId", "")!!
                        val intent = Intent(activity, ClassExamRecordDetailActivity::class.java)
                        intent.putExtra("examRecordId", examRecordId)
                        activity.startActivity(intent)
                    }
                }
            }
            // Hands the tapped module's row map and position to the popup's listener, if any, and
            // then dismisses the popup either way.
            7 -> {
                val popup = host as StudyReportPopup
                popup.listener?.onModuleClicked(
                    popup.adapter!!.data[position] as Map<String, Any>, position
                )
                popup.dismiss()
            }
            9 -> {
                val activity = host as PaperBookTypeActivity
                val data = activity.adapter?.data?.get(position)
                if (data != null) {
                    // A row's type selects the target screen: 0 opens the lexicon detail and 1
                    // opens the book detail. A row with no type defaults to 2, which matches
                    // neither branch, so the tap is ignored.
                    val type = getValueOrDefault(data, "type", 2) as Int
                    when (type) {
                        0 -> {
                            val paperId = activity.paperId
                            val lexiconId = getValueOrDefault<String?>(data, "id", "")!!
                            val name = getValueOrDefault<String?>(data, "name", "")
                            val intent = Intent(activity, PaperLexiconDetailActivity::class.java)
                            intent.putExtra("paperId", paperId)
                            intent.putExtra("lexiconId", lexiconId)
                            intent.putExtra("titleName", name)
                            activity.startActivity(intent)
                        }
                        1 -> {
                            val paperId = activity.paperId
                            val bookId = getValueOrDefault<String?>(data, "id", "")!!
                            val name = getValueOrDefault<String?>(data, "name", "")
                            val intent = Intent(activity, PaperBookDetailActivity::class.java)
                            intent.putExtra("paperId", paperId)
                            intent.putExtra("bookId", bookId)
                            intent.putExtra("titleName", name)
                            activity.startActivity(intent)
                        }
                    }
                }
            }
            // Only reacts when the tapped list is an AnalyzeLinkGrammarAdapter. The tapped
            // position picks the grammar row inside that list, while the holder's
            // absoluteAdapterPosition tells receivers which outer row the list sits in.
            12 -> {
                val holder = host as BaseViewHolder
                if (adapter is AnalyzeLinkGrammarAdapter) {
                    val mData = adapter.data[position]
                    val lexiconId = getValueOrDefault<String?>(mData, "lexiconId", "")
                    val typeId = getValueOrDefault<String?>(mData, "typeId", "")
                    val grammarId = getValueOrDefault<String?>(mData, "grammarId", "")
                    // orEmpty turns a null id into an empty string, so the event always gets three
                    // non-null ids.
                    ToGrammarDetailEvent(lexiconId.orEmpty(), typeId.orEmpty(), grammarId.orEmpty(), holder.absoluteAdapterPosition).sendEvent()
                }
            }
            13 -> {
                val fragment = host as GrammarTotalFragment
                val data = fragment.totalAdapter?.data?.get(position)
                if (data != null) {
                    // A plain HashMap, not an Android Bundle, carries the lexicon id from the
                    // fragment and the grammar type id and name from the row. GrammarEvent is
                    // posted with code 3.
                    val bundle = HashMap<String, Any?>()
                    bundle.put("lexiconId", fragment.lexiconId)
                    bundle.put("typeId", getValueOrDefault<Any?>(data, "grammarTypeId", "")!!)
                    bundle.put("typeName", getValueOrDefault<Any?>(data, "typeName", "")!!)
                    GrammarEvent(3, bundle).sendEvent()
                }
            }
            else -> {
                // Kind 16, the group member grid. A row's type decides the action: 0 opens that
                // member's detail by logId, 1 opens batch add and 2 opens the removal list. Rows
                // without a type default to 0.
                val activity = host as GroupMembersDetailActivity
                val adapter = activity.adapter
                val data = adapter?.data
                val item = data?.get(position)
                if (item != null) {
                    when (getValueOrDefault(item, "type", 0) as Int) {
                        0 -> {
                            val groupId = activity.groupId
                            val logId = getValueOrDefault<String?>(item, "logId", "")
                            val intent = Intent(activity, GroupMemberInfoDetailActivity::class.java)
                            intent.putExtra("groupId", groupId)
                            intent.putExtra("logId", logId)
                            intent.putExtra("imId", null as String?)
                            // The member detail screen also gets the viewer's own group identity,
                            // which lets it compare that identity with the member being shown.
                            intent.putExtra("isNeedChat", true)
                            intent.putExtra("myGroupIdentity", activity.groupIdentity)
                            activity.startActivity(intent)
                        }
                        1 -> {
                            val intent = Intent(activity, GroupMembersBatchAddActivity::class.java)
                            intent.putExtra("groupId", activity.groupId)
                            intent.putExtra("isNewGroup", false)
                            activity.startActivity(intent)
                        }
                        2 -> {
                            val groupId = activity.groupId
                            val intent = Intent(activity, GroupMembersRemoveListActivity::class.java)
                            intent.putExtra("groupId", groupId)
                            // The removal list is told the viewer is group leader only when
                            // groupIdentity is exactly 0.
                            intent.putExtra("isGroupLeader", activity.groupIdentity == 0)
                            activity.startActivity(intent)
                        }
                    }
                }
            }
        }
    }

    /**
     * Dispatches taps on views inside a row, first by kind and then usually by view id. Kinds 0,
     * 1, 4, 5, 8, 11 and 14 are matched. Anything else falls to the else branch, which treats host
     * as GroupManagerSettingActivity (kind 15).
     */
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        when (kind) {
            0 -> {
                val activity = host as AddAbsenceMakeUpRecordActivity2
                when (view.id) {
                    // Deletion waits for the confirm dialog, where DeleteRecordAction receives the
                    // row position to remove.
                    R.id.ivDelete -> {
                        activity.supportFragmentManager.showDoubleToast(
                            "deleteTipDialog",
                            "确认删除当前编辑项？",
                            "取消",
                            "删除",
                            null,
                            DeleteRecordAction(activity, position)
                        )
                    }
                    // Sets the row's itemType to 1, rebinds just that row so the adapter redraws
                    // it, and then rechecks whether submit is allowed. rtv_recordLevelScore below
                    // does the same with itemType 0.
                    R.id.tvKindOfPatience -> {
                        val data = activity.adapter?.data?.get(position)
                        if (data != null) {
                            putValue(data, "itemType", 1)
                        }
                        activity.adapter?.notifyItemChanged(position)
                        activity.updateSubmitEnabled()
                    }
                    R.id.rtv_date -> {
                        val data = activity.adapter!!.data[position]
                        // A row with no recordDate opens the picker at the current time. A stored
                        // value must be a Long, or the cast fails.
                        val recordDate = getValueOrDefault(data, "recordDate", System.currentTimeMillis()) as Long
                        val initialDate = Date(recordDate)
                        // The chosen date goes to DateChangeListener with the row position, and
                        // the popup is anchored to the list view R.id.rcv.
                        DatePickerPopup(
                            activity,
                            initialDate,
                            DateChangeListener(activity, position),
                            null,
                            -9
                        ).showAtBottom(activity.findViewById(R.id.rcv))
                    }
                    // Both time cells open the same range picker, which starts at the row's stored
                    // times.
                    R.id.rtv_start_time, R.id.rtv_end_time -> {
                        val data = activity.adapter?.data?.get(position)
                        if (data != null) {
                            val startTime = getValueOrDefault(data, "startTimeStr", "") as String
                            val endTime = getValueOrDefault(data, "endTimeStr", "") as String
                            val startHour: Int
                            val startMinute: Int
                            // An unset start shows as 06:00 and an unset end as 06:30. Stored
                            // values are split on the colon, so "08:15" becomes hour 8 and minute
                            // 15.
                            if (startTime.isEmpty()) {
                                startHour = 6
                                startMinute = 0
                            } else {
                                val parts = startTime.split(":")
                                startHour = parts[0].toInt()
                                startMinute = parts[1].toInt()
                            }
                            val endHour: Int
                            val endMinute: Int
                            if (endTime.isEmpty()) {
                                endHour = 6
                                endMinute = 30
                            } else {
                                val parts = endTime.split(":")
                                endHour = parts[0].toInt()
                                endMinute = parts[1].toInt()
                            }
                            // TimeChangeListener receives the picked range together with the row
                            // position, so the result is written to the row that opened the
                            // picker.
                            TimeRangePopup(
                                activity,
                                startHour,
                                startMinute,
                                endHour,
                                endMinute,
                                TimeChangeListener(activity, position)
                            ).showAtBottom(activity.findViewById(R.id.rcv))
                        }
                    }
                    R.id.tvRemark -> {
                        val data = activity.adapter?.data?.get(position)
                        if (data != null) {
                            val remark = getValueOrDefault(data, "remark", "") as String
                            val attIdentity = getValueOrDefault(data, "attendanceIden", -1) as Int
                            // attendanceIden values 1, 2 and 3 map to the sick leave, personal
                            // leave and unexcused absence labels. Any other value, including the
                            // default -1, passes an empty label to the remark dialog.
                            val text = when (attIdentity) {
                                1 -> "病假"
                                2 -> "事假"
                                3 -> "无故缺勤"
                                else -> ""
                            }
                            activity.showRemarkDialog(position, text, remark)
                        }
                    }
                    R.id.rtv_absence -> {
                        // The wheel offers the same three labels with the first one preselected.
                        // AttendanceChooseCallback gets the list as well, so the chosen index can
                        // be turned back into its label for the row.
                        val wheelPopup = WheelPickerPopup(activity, "选择出勤状态")
                        val items = arrayListOf("病假", "事假", "无故缺勤")
                        wheelPopup.setItems(items, 0, "")
                        wheelPopup.selectionListener = AttendanceChooseCallback(activity, position, items)
                        wheelPopup.showAtBottom(activity.findViewById(R.id.rcv))
                    }
                    R.id.rtv_recordLevelScore -> {
                        val data = activity.adapter?.data?.get(position)
                        if (data != null) {
                            putValue(data, "itemType", 0)
                        }
                        activity.adapter?.notifyItemChanged(position)
                        activity.updateSubmitEnabled()
                    }
                    // Guarded by the shared 800 ms ClickGuard window. The row is stored in
                    // selectedPosition before branching, so it is known whether the picker opens
                    // straight away or the semester list must be fetched first.
                    R.id.rtv_study_level -> {
                        val now = System.currentTimeMillis()
                        // ignore taps that follow the previous one within 800 ms
                        val allowed = now - ClickGuard.lastClickTime >= 800L
                        ClickGuard.lastClickTime = now
                        if (allowed) {
                            activity.selectedPosition = position
                            val semesterList = activity.semesterList
                            if (semesterList != null && semesterList.isNotEmpty()) {
                                activity.showSemesterPicker(position)
                            } else {
                                // With no cached semesters, the presenter is asked for them using
                                // the class id and the token from the userLoginInfoFile MMKV
                                // store. A missing token is sent as an empty string.
                                activity.getPresenter().update(
                                    RequestParams(null).apply {
                                        put("classId", activity.classId)
                                        put(
                                            "token",
                                            MMKV.mmkvWithID("userLoginInfoFile")
                                                .decodeString("userToken", "")
                                        )
                                    }
                                )
                            }
                        }
                    }
                    R.id.rtv_work_state -> {
                        // Homework state choices are none, completed and not completed, with the
                        // first preselected. WorkIdenSelectListener applies the choice to this
                        // row.
                        val workCondition = WheelPickerPopup(activity, "选择作业情况")
                        workCondition.setItems(arrayListOf("无", "已完成", "未完成"), 0, "")
                        workCondition.selectionListener = WorkIdenSelectListener(activity, position)
                        workCondition.showAtBottom(activity.findViewById(R.id.rcv))
                    }
                    R.id.rtv_hours -> {
                        val data = activity.adapter?.data?.get(position)
                        if (data != null) {
                            val classHours = getValueOrDefault(data, "classHours", 0) as Int
                            val wheelPopup = WheelPickerPopup(activity, "选择课时")
                            val items = ArrayList<String>()
                            // Offers 1 to 10 class hours, stored as index plus one. A saved value
                            // of 3 preselects index 2, "3课时", and an unset 0 preselects the first
                            // entry.
                            for (i in 1 until 11) {
                                items.add("${i}课时")
                            }
                            val selectedIndex = if (classHours == 0) 0 else classHours - 1
                            wheelPopup.setItems(items, selectedIndex, "")
                            wheelPopup.selectionListener = ClassHoursCallback(activity, position)
                            wheelPopup.showAtBottom(activity.findViewById(R.id.rcv))
                        }
                    }
                }
            }
            // On a class file row, the icon previews the file and the text opens the remark dialog
            // for that row. Other child ids are ignored.
            1 -> {
                val activity = host as BaseClassFileActivity
                val id = view.id
                if (id != R.id.ivClassFileInList) {
                    if (id == R.id.tvClassFileInList) {
                        activity.showRemarkDialog(position)
                    }
                } else {
                    activity.previewFile(view, position)
                }
            }
            // Only the attachment icon reacts, opening the attachment through FilePreviewHelper
            // with the tapped view.
            4 -> {
                val activity = host as ClassStudentDetailActivity
                if (view.id == R.id.ivEnclosureInList) {
                    val data = activity.enclosureAdapter?.data?.get(position)
                    if (data != null) {
                        FilePreviewHelper.openFile(activity, data, view)
                    }
                }
            }
            // On an attachment row, the icon removes an attachment still marked isLocal and
            // refreshes the list and its visibility, but previews any other attachment. tvModify
            // opens a rename dialog only for local attachments.
            5 -> {
                val activity = host as StudentInformationSupplementActivity
                val id = view.id
                if (id != R.id.tvModify) {
                    if (id == R.id.ivEnclosureInList) {
                        val data = activity.enclosureAdapter?.data?.get(position)
                        if (data != null) {
                            // A missing isLocal defaults to false, so such attachments are
                            // previewed rather than removed.
                            val isLocal = getValueOrDefault(data, "isLocal", false) as Boolean
                            if (isLocal) {
                                activity.enclosureAdapter?.data?.removeAt(position)
                                activity.enclosureAdapter?.notifyDataSetChanged()
                                activity.updateEnclosureVisibility()
                            } else {
                                FilePreviewHelper.openFile(activity, data, view)
                            }
                        }
                    }
                } else {
                    val item = activity.enclosureAdapter?.data?.get(position)
                    if (item != null && getValueOrDefault(item, "isLocal", false) == true) {
                        val data = activity.enclosureAdapter?.data?.get(position)
                        if (data != null) {
                            val fileName = getValueOrDefault<String?>(data, "fileName", "")
                            if (fileName != null) {
                                // The rename dialog is prefilled with the current name, limited to
                                // 20 characters, and starts with its positive button disabled.
                                // FileNameUpdateCallback gets the row and the old name.
                                val builder = InputDialog.Builder(activity).apply {
                                    setButtons("修改", "附件名")
                                    setMaxLength(20)
                                    setHint("输入附件名")
                                    setText(fileName)
                                    inputListener = FileNameUpdateCallback(activity, position, fileName)
                                    positiveEnabled = false
                                    positiveText = "确定"
                                }
                                val inputDialog = builder.create()
                                inputDialog?.show(builder)
                            }
                        }
                    }
                }
            }
            8 -> {
                val fragment = host as EducationResourcesDescFragment
                // The download control acts only while not selected, so an already selected state
                // button ignores taps.
                if (view.id == R.id.state && !view.isSelected) {
                    val adapter = fragment.adapter
                    val data = adapter?.data?.get(position)
                    if (data != null) {
                        // DownloadInfo is built from the fragment id and the row's file fields,
                        // with any missing field given as an empty string.
                        val downloadInfo = DownloadInfo(
                            fragment.id,
                            getValueOrDefault<String?>(data, "fileId", "")!!,
                            getValueOrDefault<String?>(data, "fileName", "")!!,
                            getValueOrDefault<String?>(data, "fileSuffix", "")!!,
                            getValueOrDefault<String?>(data, "filePath", "")!!,
                            getValueOrDefault<String?>(data, "fileMd5", "")!!
                        )
                        // Looks up the app's display label for the permission message. A blank
                        // package name or a NameNotFoundException yields an empty label instead of
                        // failing.
                        val appName = Utils.getApp().packageName.let {
                            if (StringUtils.isSpace(it)) "" else try {
                                val pm = Utils.getApp().packageManager
                                pm.getPackageInfo(it, 0)?.applicationInfo?.loadLabel(pm)?.toString() ?: ""
                            } catch (e: PackageManager.NameNotFoundException) {
                                e.printStackTrace()
                                ""
                            }
                        }
                        // Storage permission is requested with DownloadConfirmAction, holding the
                        // fragment and download info, passed as the request's callback.
                        PermissionHelper.requestStoragePermissions(
                            "请允许“" + appName + "”使用储存空间权限，用于读取和存放下载的文件!",
                            DownloadConfirmAction(fragment, downloadInfo)
                        )
                    }
                }
            }
            11 -> {
                val activity = host as AddAnalyzeMainActivity
                when (view.id) {
                    R.id.tvVoiceText -> {
                        // The audio player is created once per activity and then reused, with the
                        // activity registered as both its playback and prepared listener.
                        if (activity.voiceRecorder == null) {
                            activity.voiceRecorder = AudioPlayer2()
                            activity.voiceRecorder!!.playbackListener = activity
                            activity.voiceRecorder!!.preparedListener = activity
                        }
                        val recorder = activity.voiceRecorder
                        // Acts as a toggle: while audio is playing a tap stops it, otherwise the
                        // row's recorded file is played. A row with no path, or a missing row,
                        // shows a not-found toast instead.
                        if (recorder != null && recorder.isPlaying) {
                            recorder.stop()
                        } else {
                            LogUtils.d("准备播放")
                            val data = activity.adapter?.data?.get(position)
                            val path = if (data != null) getValueOrDefault<String?>(data, "key_file_Path", "") else null
                            if (TextUtils.isEmpty(path)) {
                                activity.showShortToast("没找到音频文件!")
                            } else {
                                activity.voiceRecorder?.play(path!!, position, false)
                            }
                        }
                    }
                    R.id.tvRemoveVoice -> {
                        val supportFragmentManager = activity.supportFragmentManager
                        supportFragmentManager.showDoubleToast(
                            "remove_voice",
                            "是否删除已录制的语音解析？",
                            "取消",
                            "删除",
                            true,
                            RemoveItemAction(activity, position)
                        )
                    }
                    // Tapping the record area first requests the microphone permission group and
                    // passes ConfirmDeleteAction, holding the activity and row, as the callback.
                    R.id.llRecord -> {
                        val description = PermissionConstants.getPermissions("MICROPHONE")
                        PermissionHelper.requestPermissions(
                            "申请麦克风权限，用于使用录音功能!",
                            description,
                            ConfirmDeleteAction(activity, position)
                        )
                    }
                    R.id.llAssociateGrammar -> {
                        val questionId = activity.questionId
                        val position = position
                        val kTag = activity

                        val intent = Intent(kTag, AssociateGrammarActivity::class.java)
                        intent.putExtra("questionId", questionId)
                        intent.putExtra("position", position)
                        // From Lollipop on, the grammar screen opens with a scene transition built
                        // from the activity. Older versions start it plainly.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            (kTag as AddAnalyzeMainActivity).startActivity(
                                intent,
                                ActivityOptions.makeSceneTransitionAnimation(kTag).toBundle())
                        } else {
                            (kTag as AddAnalyzeMainActivity).startActivity(intent)
                        }
                    }
                    R.id.tvAnswersNum -> {
                        // Copies the question number shown in the tapped text view to the
                        // clipboard and confirms it with a toast. Empty text is skipped.
                        val questionNumber = (view as RTextView).text.toString()
                        if (questionNumber.isNotEmpty()) {
                            ClipboardUtils.copyText(questionNumber)
                            ToastUtils.showShort("题目编号(" + questionNumber + ")已复制!")
                        }
                    }
                    R.id.tvAnalyze -> {
                        // AnalyzeTextCallback receives only the activity, so the edited row
                        // travels through selectedPosition, which is set before the dialog opens.
                        activity.selectedPosition = position
                        val data = activity.adapter?.data?.get(position)
                        val builder = InputDialog.Builder(activity)
                        builder.setButtons("添加", "解析")
                        // The analysis dialog allows up to 1000 characters and is prefilled with
                        // the row's existing text, or null when the row is missing.
                        builder.setMaxLength(1000)
                        builder.setHint("输入解析内容")
                        builder.setText(
                            if (data == null) null else getValueOrDefault<String?>(data, "key_text_analyze", ""))
                        builder.inputListener = AnalyzeTextCallback(activity)
                        builder.positiveText = "确定"
                        builder.positiveEnabled = true
                        val inputDialog = builder.create()
                        inputDialog?.show(builder)
                    }
                }
            }
            // Choosing a member as the new group owner goes through a confirm dialog.
            // ChangeLordRequest gets the member's logId, which defaults to an empty string.
            14 -> {
                val activity = host as GroupChangeLordActivity
                if (view.id == R.id.tvRemoveMember) {
                    val data = activity.adapter?.data?.get(position)
                    if (data != null) {
                        val logId = getValueOrDefault(data, "logId", "")
                        val memberName = getValueOrDefault<String?>(data, "name", "群员")
                        activity.supportFragmentManager.showDoubleToast(
                            "operateTips",
                            "确定选择“" + memberName + "”成为新群主吗？",
                            "取消",
                            "确定",
                            null,
                            ChangeLordRequest(activity, logId)
                        )
                    }
                }
            }
            else -> {
                // Kind 15, manager settings. A member with groupIdentity 1 gets a revoke prompt
                // and request value 2. Anyone else, including a row with no identity (default 2),
                // gets a grant prompt and request value 1.
                val activity = host as GroupManagerSettingActivity
                if (view.id == R.id.tvRemoveMember) {
                    val data = activity.adapter?.data?.get(position)
                    if (data != null) {
                        val targetIdentity = getValueOrDefault(data, "groupIdentity", 2) as Int
                        val memberName = getValueOrDefault<String?>(data, "name", "群员")
                        val setManager = targetIdentity == 1
                        val content = if (setManager) {
                            "确定要取消“" + memberName + "”的管理员权限 吗？"
                        } else {
                            "确定要将“" + memberName + "”设置为管理员吗？"
                        }
                        activity.supportFragmentManager.showDoubleToast(
                            "operateTips",
                            content,
                            "取消",
                            "确定",
                            null,
                            GroupManagerSettingRequest(activity, getValueOrDefault(data, "logId", ""), if (setManager) 2 else 1)
                        )
                    }
                }
            }
        }
    }

    /**
     * Every long press treats host as PaperSelectedQuestionsActivity. Returning true marks the
     * press as consumed.
     */
    override fun onItemLongClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int): Boolean {
        val activity = host as PaperSelectedQuestionsActivity
        activity.onQuestionLongClick(position)
        return true
    }

    /**
     * Deletes the conversation attached to the chosen pop-menu action through the fragment's
     * ConversationLayout. If the fragment has no view, nothing happens.
     */
    override fun onActionClick(position: Int, data: Any?) {
        val fragment = host as ConversationListFragment
        val layout = fragment.view?.findViewById<ConversationLayout>(R.id.conversation_layout)
        layout?.deleteConversation(data as ConversationInfo)
    }

    /**
     * Handles the minute wheel of a time range popup and applies the pick to whichever end, start
     * or end, is being edited.
     */
    override fun onItemSelected(position: Int) {
        val popup = host as TimeRangePopup
        val wheel = popup.minuteWheel
        if (wheel != null) {
            val selected = getWheelItemText(wheel, position)
            if (selected != null) {
                // Wheel labels end in the 分 suffix, so "15分" becomes 15. A label that does not
                // parse becomes 0.
                val minute = selected.removeSuffix("分").toIntOrNull() ?: 0
                if (popup.selectingStart) {
                    popup.startMinute = minute
                    popup.updateStartText()
                } else {
                    popup.endMinute = minute
                    popup.updateEndText()
                }
                // keep the start time before the end time within the same hour
                if (popup.endHour == popup.startHour && popup.startMinute >= popup.endMinute) {
                    val fixedHour = popup.endHour - 1
                    popup.startHour = fixedHour
                    popup.updateStartText()
                }
            }
        }
    }

    /**
     * Reads the value stored under this listener's preferences key from the given Preferences
     * snapshot through DataStoreUtil.
     */
    override fun apply(prefs: Any?): Any? {
        return DataStoreUtil.readValue(host as Preferences.Key<*>, prefs as Preferences)
    }
}
