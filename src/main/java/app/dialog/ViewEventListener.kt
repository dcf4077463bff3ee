/*
 * Sends list-item clicks, child-view clicks, tab setup, wheel selection, load-more and popup-menu
 * actions from many screens through one listener object. Each secondary constructor stores its
 * screen as target with a fixed kind code. Each overridden callback either switches on kind or
 * just casts target, so a listener must only be registered for the callbacks its own screen uses.
 * Row data is read from adapter items with getValueOrDefault and passed on as Intent extras,
 * events or method calls on the screen. Kinds 10 and 11 share the timestamp in ClickGuard, so a
 * click on one screen also throttles the other.
 */
package app.dialog

import android.content.Intent
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import app.classmanager.callback.AbsenceWorkIdenCallback
import app.classmanager.callback.AttendanceStatusCallback
import app.export.ClickGuard
import app.export.StoragePaths
import app.filter.WheelPickerPopup
import app.lesson.LessonPopup
import com.chad.library.adapter.base.listener.OnItemClickListener as ItemClickListener
import com.chad.library.adapter.base.listener.OnItemChildClickListener as OnItemClickListener2
import app.popup.TimeRangePopup
import app.refresh.layout.RefreshLayout
import app.refresh.listener.OnPopupRefreshListener
import app.tab.OnTabConfigureListener
import app.util2.getValueOrDefault
import app.util2.getWheelItemText
import com.contrarywind.listener.OnItemSelectedListener
import com.androidkun.xtablayout.XTabLayout
import com.blankj.utilcode.util.UriUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.telriro.teacher.R
import com.telriro.teacher.base.bean.LoadStatus
import com.telriro.teacher.base.bean.ShareItemInfo
import com.telriro.teacher.base.event.GrammarEvent
import com.telriro.teacher.ui.classManager.activity.AddAbsenceMakeUpRecordActivity
import com.telriro.teacher.ui.classManager.activity.BaseClassFileActivity
import com.telriro.teacher.ui.classManager.activity.ClassAbsenceMakeUpRecordActivity2
import com.telriro.teacher.ui.classManager.activity.StudentAbsenceMakeUpRecordActivity
import com.telriro.teacher.ui.eduResource.activity.EducationResourcesFilesActivity
import com.telriro.teacher.ui.eduResource.activity.EducationResourcesMainActivity
import com.telriro.teacher.ui.makePaper.activity.PaperBookQuestionSearchActivity
import com.telriro.teacher.ui.makePaper.activity.PaperQuestionDetailActivity
import com.telriro.teacher.ui.makePaper.activity.PaperSelectedQuestionsActivity
import com.telriro.teacher.ui.questionAnalyze.activity.QuestionChoiceActivity
import com.telriro.teacher.ui.questionAnalyze.fragment.GrammarGradeFragment
import com.telriro.teacher.ui.txIM.activity.GroupMembersBatchAddActivity
import com.telriro.teacher.ui.txIM.fragment.ConversationListFragment
import com.tencent.qcloud.tuicore.component.action.PopActionClickListener
import com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationInfo
import com.tencent.qcloud.tuikit.tuiconversation.ui.view.ConversationLayout

/**
 * Shared callback for several screens; [kind] selects which handler runs for [target].
 */
class ViewEventListener private constructor(val kind: Int, val target: Any) : ItemClickListener,
    OnItemClickListener2, OnPopupRefreshListener, OnTabConfigureListener, OnItemSelectedListener,
    PopActionClickListener {

    /**
     * The kind code set here is the only thing the when-branches below use to decide how to cast
     * target; kind 7 wraps a plain title list and is read only by configureTab.
     */
    constructor(popup: VipActivationPopup) : this(0, popup)
    constructor(activity: AddAbsenceMakeUpRecordActivity) : this(1, activity)
    constructor(activity: BaseClassFileActivity) : this(2, activity)
    constructor(activity: ClassAbsenceMakeUpRecordActivity2) : this(3, activity)
    constructor(activity: StudentAbsenceMakeUpRecordActivity) : this(4, activity)
    constructor(popup: TimeRangePopup) : this(5, popup)
    constructor(activity: EducationResourcesMainActivity) : this(6, activity)
    constructor(titleList: List<*>) : this(7, titleList)
    constructor(activity: PaperBookQuestionSearchActivity) : this(8, activity)
    constructor(activity: PaperSelectedQuestionsActivity) : this(9, activity)
    constructor(popup: LessonPopup) : this(10, popup)
    constructor(activity: QuestionChoiceActivity) : this(11, activity)
    constructor(fragment: GrammarGradeFragment) : this(12, fragment)
    constructor(activity: GroupMembersBatchAddActivity) : this(13, activity)
    constructor(fragment: ConversationListFragment) : this(14, fragment)


    /**
     * Kinds without a branch of their own, such as 13, fall into the else branch, which casts
     * target to GroupMembersBatchAddActivity.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        when (kind) {
            0 -> {
                val popup = target as VipActivationPopup
                val adapter = popup.adapter
                // Single-choice selection: clicking the row that is already selected changes
                // nothing, while any other row becomes selected and the whole list is redrawn so
                // the old row loses its highlight.
                if (adapter != null && adapter.selectedPosition != position) {
                    adapter.selectedPosition = position
                    adapter.notifyDataSetChanged()
                }
            }

            2 -> {
                val activity = target as BaseClassFileActivity
                activity.showFileActionMenu(view, position)
            }

            3 -> {
                val activity = target as ClassAbsenceMakeUpRecordActivity2
                val currentAdapter = activity.adapter
                if (currentAdapter != null) {
                    // The row is looked up by position in the adapter's data; missing fields fall
                    // back to empty strings, so the next screen may receive blank ids rather than
                    // null.
                    val student = currentAdapter.data[position]
                    if (student != null) {
                        val classId = activity.classId
                        val studentId = getValueOrDefault(student, "studentId", "")
                        val studentName = getValueOrDefault(student, "studentName", "")
                        val studentNo = getValueOrDefault(student, "studentNo", "")
                        // Opens the per-student record screen, passing the class id from the
                        // activity and the student's identity from the clicked row.
                        val intent = Intent(activity, StudentAbsenceMakeUpRecordActivity::class.java).apply {
                            putExtra("classId", classId)
                            putExtra("studentId", studentId)
                            putExtra("studentName", studentName)
                            putExtra("studentNo", studentNo)
                        }
                        activity.startActivity(intent)
                    }
                }
            }

            6 -> {
                val activity = target as EducationResourcesMainActivity
                val currentAdapter = activity.typeAdapter
                if (currentAdapter != null) {
                    // The clicked type's id is sent under the extra name "fileType", not "id",
                    // together with its display name.
                    val typeItem = currentAdapter.data[position]
                    if (typeItem != null) {
                        val typeId = getValueOrDefault(typeItem, "id", "")
                        val typeName = getValueOrDefault(typeItem, "name", "")
                        val intent = Intent(activity, EducationResourcesFilesActivity::class.java).apply {
                            putExtra("fileType", typeId)
                            putExtra("typeName", typeName)
                        }
                        activity.startActivity(intent)
                    }
                }
            }

            9 -> {
                val activity = target as PaperSelectedQuestionsActivity
                activity.onQuestionClick(position)
            }

            10 -> {
                val popup = target as LessonPopup
                // Ignore clicks that follow the previous one within 800 ms
                var shouldProcess = false
                val currentTime = System.currentTimeMillis()
                // The last-click time is written even when a click is dropped. With the previous
                // click long past, clicks at 0, 500 and 1100 ms give: 0 runs, 500 is ignored (gap
                // 500), and 1100 is also ignored (gap 600 from 500), so a steady stream of fast
                // taps is dropped until an 800 ms pause.
                if (currentTime - ClickGuard.lastClickTime >= 800) {
                    shouldProcess = true
                }
                ClickGuard.lastClickTime = currentTime
                if (shouldProcess) {
                    val currentAdapter = popup.adapter
                    if (currentAdapter != null) {
                        // Only the item with id "9" opens the lesson; every other non-null item
                        // shares the saved image through the chooser.
                        val item = currentAdapter.data[position] as ShareItemInfo?
                        if (item != null && item.id == "9") {
                            popup.openLesson()
                        } else if (item != null) {
                            // 1-5 的渠道：通过系统分享面板发送已保存的优惠码图片
                            val shareIntent = Intent(Intent.ACTION_SEND).setType("image/png")
                                .putExtra(Intent.EXTRA_STREAM, UriUtils.file2Uri(File(StoragePaths.sharePromoCodePath)))
                                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            // The item's name becomes the chooser title;
                            // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read the file
                            // URI.
                            popup.context.startActivity(Intent.createChooser(shareIntent, item.name))
                        }
                    }
                }
            }

            11 -> {
                val activity = target as QuestionChoiceActivity
                // Ignore clicks that follow the previous one within 800 ms
                var shouldProcess = false
                val currentTime = System.currentTimeMillis()
                // Same 800 ms rule and shared timestamp as kind 10, so a click in the lesson popup
                // just before also blocks this one.
                if (currentTime - ClickGuard.lastClickTime >= 800) {
                    shouldProcess = true
                }
                ClickGuard.lastClickTime = currentTime
                if (shouldProcess) {
                    activity.openAnalyzeDetail(position)
                }
            }

            12 -> {
                val fragment = target as GrammarGradeFragment
                val currentAdapter = fragment.detailAdapter
                if (currentAdapter != null) {
                    // The three ids are copied into a GrammarEvent with code 4 and posted, rather
                    // than acted on here; missing ids are sent as empty strings.
                    val item = currentAdapter.data[position]
                    if (item != null) {
                        val lexiconId = getValueOrDefault(item, "lexiconId", "")
                        val typeId = getValueOrDefault(item, "typeId", "")
                        val grammarId = getValueOrDefault(item, "grammarId", "")
                        val event = GrammarEvent(
                            4, hashMapOf(
                                "lexiconId" to lexiconId,
                                "typeId" to typeId,
                                "grammarId" to grammarId
                            )
                        )
                        event.sendEvent()
                    }
                }
            }

            else -> {
                // Toggles the row's selection and then enables the confirm button only while at
                // least one member is selected. If the adapter is null, nothing is toggled and the
                // button is disabled.
                val activity = target as GroupMembersBatchAddActivity
                val adapterInstance = activity.adapter
                adapterInstance?.toggleItemSelected(position)
                val rlBtn = activity.findViewById<RelativeLayout>(R.id.rl_btn)
                val adapter = activity.adapter
                rlBtn.isEnabled = adapter != null && adapter.selectedList.isNotEmpty()
            }
        }
    }

    /**
     * Ignores kind and reads target as the title list, so it works only for a listener built from
     * a list; each element must be a CharSequence, and position must be within the list.
     */
    override fun configureTab(tab: XTabLayout.Tab, position: Int) {
        val titleList = target as List<*>
        val title = titleList[position] as CharSequence
        tab.setText(title)
    }

    /**
     * Kind 1 handles the three tappable labels of an attendance row; every other kind is treated
     * as the question-search screen.
     */
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        when (kind) {
            1 -> {
                val activity = target as AddAbsenceMakeUpRecordActivity
                val viewId = view.id
                when {
                    viewId == R.id.tv_id_tag -> {
                        // The picker opens on the first entry, and the callback gets the row
                        // position so the chosen value is applied to that row.
                        val wheelPickerPopup = WheelPickerPopup(activity, "选择作业情况")
                        val items = arrayListOf("无", "未完成")
                        wheelPickerPopup.setItems(items, 0, "")
                        wheelPickerPopup.onWheelSelected = AbsenceWorkIdenCallback(activity, position)
                        wheelPickerPopup.showAtBottom(activity.findViewById<RecyclerView>(R.id.rcv))
                    }

                    viewId == R.id.tv_reason_tag -> {
                        val wheelPickerPopup = WheelPickerPopup(activity, "选择出勤状态")
                        val items = arrayListOf("正常出勤", "病假", "事假", "无故缺勤")
                        wheelPickerPopup.setItems(items, 0, "")
                        // This callback also receives the item list, unlike the homework-status
                        // callback above.
                        wheelPickerPopup.onWheelSelected = AttendanceStatusCallback(activity, position, items)
                        wheelPickerPopup.showAtBottom(activity.findViewById<RecyclerView>(R.id.rcv))
                    }

                    viewId == R.id.tv_remark -> {
                        val currentAdapter = activity.adapter
                        if (currentAdapter != null) {
                            val student = currentAdapter.data[position]
                            if (student != null) {
                                val remark = getValueOrDefault(student, "remark", "")
                                // Status codes 1, 2 and 3 map to the picker's labels; 0 (normal
                                // attendance), the -1 default and any other value give an empty
                                // string, so the dialog shows no status.
                                val attendanceIden = getValueOrDefault(student, "attendanceIden", -1)
                                val statusText = when (attendanceIden) {
                                    1 -> "病假"
                                    2 -> "事假"
                                    3 -> "无故缺勤"
                                    else -> ""
                                }
                                activity.showRemarkDialog(position, statusText, remark)
                            }
                        }
                    }
                }
            }

            else -> {
                // Opens the question detail for the tapped child view's row, taking the paper id
                // and title from the activity and the question id and type (iden, default 0) from
                // the row.
                val activity = target as PaperBookQuestionSearchActivity
                val currentAdapter = activity.adapter
                if (currentAdapter != null) {
                    val question = currentAdapter.data[position]
                    if (question != null) {
                        val paperId = activity.totalPaperId
                        val questionId = getValueOrDefault(question, "questionId", "")
                        val type = getValueOrDefault(question, "iden", 0)
                        val titleName = activity.titleName
                        val intent = Intent(activity, PaperQuestionDetailActivity::class.java).apply {
                            putExtra("paperId", paperId)
                            putExtra("questionId", questionId)
                            putExtra("type", type)
                            putExtra("titleName", titleName)
                            // The position extra is always -1 here.
                            putExtra("position", -1)
                        }
                        activity.startActivity(intent)
                    }
                }
            }
        }
    }

    /**
     * Advances the page counter before requesting, so the request reads the next page number; it
     * passes LoadStatus.REFRESH as the status.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        val activity = target as StudentAbsenceMakeUpRecordActivity
        activity.pageNo++
        activity.requestRecords(LoadStatus.REFRESH)
    }

    /**
     * Pins the chosen conversation to the top; data must be a ConversationInfo. If the fragment's
     * view is gone or has no conversation layout, nothing happens.
     */
    override fun onActionClick(position: Int, data: Any?) {
        val fragment = target as ConversationListFragment
        val conversationLayout = fragment.view?.findViewById<ConversationLayout>(R.id.conversation_layout)
        conversationLayout?.setConversationTop(data as ConversationInfo, null)
    }

    /**
     * Reads the picked hour text from the popup's hour wheel. Depending on selectingStart it sets
     * either the start or the end hour, then shifts the other end if needed so start stays before
     * end.
     */
    override fun onItemSelected(position: Int) {
        val popup = target as TimeRangePopup
        val selectedText = popup.hourWheel?.let { it.getWheelItemText(position) }
        if (selectedText != null) {
            // Strips the hour suffix "时"; text that still does not parse as an integer gives hour
            // 0.
            val value = selectedText.removeSuffix("时").toIntOrNull() ?: 0
            if (popup.selectingStart) {
                popup.startHour = value
                popup.updateStartText()
                // Keep the end time after the start time
                if (popup.endHour <= popup.startHour && popup.startHour < 23) {
                    if (popup.startHour != popup.endHour || popup.startMinute >= popup.endMinute) {
                        popup.endHour = popup.startHour + 1
                        popup.updateEndText()
                    }
                }
            } else {
                popup.endHour = value
                popup.updateEndText()
                // Keep the start time before the end time
                if (popup.endHour <= popup.startHour && popup.startHour > 0) {
                    if (popup.startHour != popup.endHour || popup.startMinute >= popup.endMinute) {
                        // An end of 0 cannot have an earlier hour, so the start drops to 00:00
                        // instead of hour -1.
                        if (popup.endHour == 0) {
                            popup.startHour = 0
                            popup.startMinute = 0
                        } else {
                            popup.startHour = popup.endHour - 1
                        }
                        popup.updateStartText()
                    }
                }
            }
        }
    }
}
