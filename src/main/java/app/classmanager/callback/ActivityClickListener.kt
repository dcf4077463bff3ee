/*
 * Routes list, refresh, load-more, photo-tap and popup-input callbacks from many screens through
 * one listener class: each public constructor stores its argument as target together with a fixed
 * kind number. onItemClick switches on kind to choose the screen and the action. The other
 * callbacks and confirmTime each cast target to the single type they serve without checking kind,
 * so an instance must only be handed to the callback that its constructor's type handles, or the
 * cast throws ClassCastException. Most onItemClick branches read a row map from the screen's
 * adapter, and many then start another activity with extras taken from that row.
 */
package app.classmanager.callback

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.export.ClickGuard
import app.filter.VocabularyStatusPopup
import app.filter.WheelPickerPopup
import app.network.JsonUtils
import app.util2.getValueOrDefault
import app.util2.setVisible
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.telriro.teacher.R
import com.telriro.teacher.base.bean.LoadStatus
import com.telriro.teacher.ui.classManager.activity.AddClassCourseRecordActivity
import com.telriro.teacher.ui.classManager.activity.ClassAbsenceMakeUpRecordActivity
import com.telriro.teacher.ui.classManager.activity.ClassCourseRecordActivity
import com.telriro.teacher.ui.classManager.activity.ClassCourseRecordDetailActivity
import com.telriro.teacher.ui.classManager.activity.ClassPhotosMainActivity
import com.telriro.teacher.ui.classManager.activity.ClassStudentDetailActivity
import com.telriro.teacher.ui.classManager.activity.ClassStudentListActivity
import com.telriro.teacher.ui.classManager.fragment.StudentSearchFragment
import com.telriro.teacher.ui.eduResource.activity.EducationResourcesDescActivity
import com.telriro.teacher.ui.makePaper.activity.PaperBookDetailActivity
import com.telriro.teacher.ui.makePaper.activity.PaperBookQuestionListActivity
import com.telriro.teacher.ui.makePaper.activity.PaperLexiconQuestionTypeActivity
import com.telriro.teacher.ui.orzCourse.activity.CourseVideoListActivity
import com.telriro.teacher.ui.orzCourse.activity.CourseVideoPlayActivity
import com.telriro.teacher.ui.txIM.activity.GroupDetailAndSettingActivity
import com.telriro.teacher.ui.txIM.activity.GroupMemberInfoDetailActivity
import com.telriro.teacher.ui.txIM.activity.GroupMembersBatchAddActivity
import com.telriro.teacher.ui.txIM.activity.GroupMembersRemoveListActivity
import com.telriro.teacher.ui.txIM.activity.MyGroupListActivity
import com.telriro.teacher.view.customView.TimePickerCustomView
import com.tencent.qcloud.tuicore.component.popupcard.PopupInputCard
import com.tencent.qcloud.tuikit.tuicontact.ui.view.FriendProfileLayout
import java.text.ParseException
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.draggable.library.core.photoview.OnPhotoTapListener

// Shared listener; kind tells which screen type target belongs to.
class ActivityClickListener private constructor(val kind: Int, val target: Any) :
    OnItemChildClickListener, OnLoadMoreListener, OnItemClickListener, OnPhotoTapListener, OnRefreshListener,
    PopupInputCard.OnClickListener {

    /**
     * The primary constructor is private, so kind can only be set through these overloads; each
     * one fixes the number for its argument's type, which keeps kind and the runtime type of
     * target in step. onItemClick relies on that pairing when it casts target after matching kind.
     */
    constructor(activity: AddClassCourseRecordActivity) : this(0, activity)
    constructor(activity: ClassAbsenceMakeUpRecordActivity) : this(1, activity)
    constructor(activity: ClassCourseRecordActivity) : this(2, activity)
    constructor(activity: ClassPhotosMainActivity) : this(3, activity)
    constructor(activity: ClassStudentListActivity) : this(4, activity)
    constructor(activity: StudentSearchFragment) : this(5, activity)
    constructor(activity: EducationResourcesDescActivity) : this(6, activity)
    constructor(activity: PaperBookDetailActivity) : this(7, activity)
    constructor(activity: PaperLexiconQuestionTypeActivity) : this(8, activity)
    constructor(activity: CourseVideoListActivity) : this(9, activity)
    constructor(activity: GroupDetailAndSettingActivity) : this(10, activity)
    constructor(activity: MyGroupListActivity) : this(11, activity)
    constructor(input: String) : this(12, input)
    constructor(view: TimePickerCustomView) : this(13, view)
    constructor(popup: VocabularyStatusPopup) : this(14, popup)
    constructor(layout: FriendProfileLayout) : this(15, layout)

    /**
     * Serves the MyGroupListActivity instance (kind 11) as a pull-to-refresh listener and reloads
     * its groups with LoadStatus.REFRESH.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        val activity = target as MyGroupListActivity
        activity.loadGroups(LoadStatus.REFRESH)
    }

    /**
     * Serves the TimePickerCustomView instance (kind 13): the wheels' current time text is parsed
     * with WheelTime.dateFormat, and the resulting Date goes to the view's callback. If parsing
     * throws ParseException, the stack trace is printed and no callback is made; a null callback
     * also means nothing is delivered.
     */
    fun confirmTime() {
        val view = target as TimePickerCustomView
        try {
            val date = com.bigkoo.pickerview.view.WheelTime.dateFormat.parse(view.wheelTime.getTime())
            view.callback?.onTimeSelected(date)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
    }

    /**
     * Dispatches on kind, and each branch casts target to its screen type before reading the
     * tapped row at position. Most branches do nothing when the screen's adapter is null or the
     * row is not a Map.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        when (kind) {
            2 -> {
                val activity = target as ClassCourseRecordActivity
                val adapter = activity.adapter
                // In select mode a tap toggles the row's selection in the load-more helper's
                // adapter and then re-evaluates whether saving is enabled; outside select mode it
                // opens the record detail with the row's classRecordId.
                if (adapter != null && adapter.selectMode) {
                    val bar = activity.loadMoreHelper
                    if (bar != null) {
                        bar.adapter.toggleItemSelected(position)
                        bar.updateSaveEnabled()
                    }
                } else if (adapter != null) {
                    val record = adapter.data[position] as? Map<*, *>
                    if (record != null) {
                        val id: String? = getValueOrDefault(record, "classRecordId", "")
                        if (id != null) {
                            val intent = Intent(activity, ClassCourseRecordDetailActivity::class.java)
                            intent.putExtra("classRecordId", id)
                            activity.startActivity(intent)
                        }
                    }
                }
            }
            4 -> {
                val activity = target as ClassStudentListActivity
                val adapter = activity.adapter
                if (adapter != null) {
                    val student = adapter.data[position] as? Map<*, *>
                    if (student != null) {
                        // In choose mode the tapped student is serialized to JSON under "dataMap",
                        // returned with RESULT_OK, and this screen finishes, so an activity that
                        // started it for a result receives the row. Otherwise the student detail
                        // opens with classId, studentId and studentName.
                        if (activity.chooseMode) {
                            val resultIntent = Intent()
                            resultIntent.putExtra("dataMap", JsonUtils.toJson(student))
                            activity.setResult(Activity.RESULT_OK, resultIntent)
                            activity.finish()
                        } else {
                            val intent = Intent(activity, ClassStudentDetailActivity::class.java)
                            intent.putExtra("classId", activity.classId)
                            intent.putExtra("studentId", getValueOrDefault(student, "studentId", ""))
                            intent.putExtra("studentName", getValueOrDefault(student, "studentName", ""))
                            activity.startActivity(intent)
                        }
                    }
                }
            }
            5 -> {
                val fragment = target as StudentSearchFragment
                val adapter = fragment.studentAdapter
                if (adapter != null) {
                    val student = adapter.data[position] as? Map<*, *>
                    if (student != null) {
                        // This is the same choose-mode result as kind 4, but it is set on and
                        // finished through the fragment's host activity. When the fragment has no
                        // host (activity is null), the tap neither sets a result nor finishes
                        // anything; outside choose mode the detail opens through its launch helper
                        // with the fragment's context.
                        if (fragment.chooseMode) {
                            val act = fragment.activity
                            if (act != null) {
                                val resultIntent = Intent()
                                resultIntent.putExtra("dataMap", JsonUtils.toJson(student))
                                act.setResult(Activity.RESULT_OK, resultIntent)
                            }
                            if (act != null) {
                                act.finish()
                            }
                        } else {
                            val ctx = fragment.context
                            val cid = fragment.classId
                            val studentId = getValueOrDefault(student, "studentId", "")
                            ClassStudentDetailActivity.launch(
                                ctx, cid, studentId, getValueOrDefault(student, "studentName", "")
                            )
                        }
                    }
                }
            }
            6 -> {
                val activity = target as EducationResourcesDescActivity
                // A tap on the navigation entry that is already selected is ignored; any other
                // entry calls popToFolder with that row's "id" value and false.
                if (position != activity.navigationAdapter!!.selectedPosition) {
                    val id = getValueOrDefault(
                        activity.navigationAdapter!!.data[position] as Map<String, Any>, "id", "0"
                    )
                    activity.popToFolder(id, false)
                }
            }
            7 -> {
                val activity = target as PaperBookDetailActivity
                val adapter = activity.adapter
                var courseName = ""
                if (adapter != null) {
                    val item = adapter.data[position] as? Map<*, *>
                    if (item != null) {
                        courseName = getValueOrDefault(item, "courseName", "")
                    }
                }
                if (adapter != null) {
                    val item = adapter.data[position] as? Map<*, *>
                    if (item != null) {
                        val courseId: Any? = item["courseId"]
                        // The question list opens only when the row has a non-null courseId, and
                        // whatever type that value holds is sent as its toString text.
                        if (courseId != null) {
                            val paperId = activity.paperId
                            val bookId = activity.bookId
                            val courseIdStr = courseId.toString()
                            // The title joins the screen title and the row's course name with a
                            // slash; for example, titleName "Book 1" and courseName "Unit 3" give
                            // "Book 1/Unit 3".
                            val title = activity.titleName + "/" + courseName
                            val intent = Intent(activity, PaperBookQuestionListActivity::class.java)
                            // This launch fills the book path (bookId, courseId) and puts paperId
                            // and lexiconId explicitly as null. The kind 8 branch fills the
                            // opposite pair, so both open the same question list with
                            // complementary extras.
                            intent.putExtra("totalPaperId", paperId)
                            intent.putExtra("paperId", null as String?)
                            intent.putExtra("bookId", bookId)
                            intent.putExtra("courseId", courseIdStr)
                            intent.putExtra("lexiconId", null as String?)
                            intent.putExtra("titleName", title)
                            activity.startActivity(intent)
                        }
                    }
                }
            }
            8 -> {
                val activity = target as PaperLexiconQuestionTypeActivity
                val adapter = activity.adapter
                if (adapter != null) {
                    val item = adapter.data[position] as? Map<*, *>
                    if (item != null) {
                        // The screen's paperId becomes totalPaperId, while the row's own paperId
                        // is sent as paperId, together with the screen's lexiconId.
                        val totalPaperId = activity.paperId
                        val paperId = getValueOrDefault(item, "paperId", "")
                        val lexiconId = activity.lexiconId
                        // The row's paperName is appended to titleName after a slash, with the
                        // literal here passed as the default value.
                        val title = activity.titleName + "/" + getValueOrDefault(item, "paperName", "考卷")
                        val intent = Intent(activity, PaperBookQuestionListActivity::class.java)
                        intent.putExtra("totalPaperId", totalPaperId)
                        intent.putExtra("paperId", paperId)
                        intent.putExtra("bookId", null as String?)
                        intent.putExtra("courseId", null as String?)
                        intent.putExtra("lexiconId", lexiconId)
                        intent.putExtra("titleName", title)
                        activity.startActivity(intent)
                    }
                }
            }
            9 -> {
                val activity = target as CourseVideoListActivity
                // ignores taps within 800 ms of the previous one
                val now = System.currentTimeMillis()
                // ClickGuard.lastClickTime holds the time of the previous tap and is overwritten even
                // when a tap is ignored. A steady run of taps under 800 ms apart keeps being
                // dropped. For taps at 1000, 1500 and 2400 ms, the one at 1500 is dropped (500 ms
                // gap) and the one at 2400 opens (900 ms since 1500).
                val mostRecentTap = ClickGuard.lastClickTime
                ClickGuard.lastClickTime = now
                if (now - mostRecentTap >= 800L) {
                    val adapter = activity.videoAdapter
                    if (adapter != null) {
                        val item = adapter.data[position] as? Map<*, *>
                        if (item != null) {
                            val videoPath = getValueOrDefault(item, "videoPath", "")
                            // A row with an empty video path shows a toast and leaves
                            // selectedPosition unchanged. When a path is present, selectedPosition
                            // is recorded before the player starts with the path, id and name.
                            if (videoPath.length > 0) {
                                activity.selectedPosition = position
                                val videoId = getValueOrDefault(item, "videoId", "")
                                val videoName = getValueOrDefault(item, "videoName", "")
                                val intent = Intent(activity, CourseVideoPlayActivity::class.java)
                                intent.putExtra("videoPath", videoPath)
                                intent.putExtra("videoId", videoId)
                                intent.putExtra("videoName", videoName)
                                activity.startActivity(intent)
                            } else {
                                ToastUtils.showShort("视频资源没找到!")
                            }
                        }
                    }
                }
            }
            10 -> {
                val activity = target as GroupDetailAndSettingActivity
                val adapter = activity.memberAdapter
                if (adapter != null) {
                    val member = adapter.data[position] as? Map<*, *>
                    if (member != null) {
                        // The row's "type" picks the action, with 0 passed as the default. It is
                        // read as a Number, so an integer or a floating value such as 1.0 both map
                        // to an Int. Type 0 opens the member's info page, 1 opens batch-add for
                        // this existing group (isNewGroup false), and 2 opens the removal list;
                        // any other value does nothing.
                        when ((getValueOrDefault(member, "type", 0) as Number).toInt()) {
                            0 -> {
                                val gid = activity.groupId
                                val logId = getValueOrDefault(member, "logId", "")
                                val identity = activity.groupIdentity
                                val intent = Intent(
                                    activity, GroupMemberInfoDetailActivity::class.java
                                )
                                intent.putExtra("groupId", gid)
                                intent.putExtra("logId", logId)
                                intent.putExtra("imId", null as String?)
                                intent.putExtra("isNeedChat", true)
                                intent.putExtra("myGroupIdentity", identity)
                                activity.startActivity(intent)
                            }
                            1 -> {
                                val gid = activity.groupId
                                val intent = Intent(
                                    activity, GroupMembersBatchAddActivity::class.java
                                )
                                intent.putExtra("groupId", gid)
                                intent.putExtra("isNewGroup", false)
                                activity.startActivity(intent)
                            }
                            2 -> {
                                val gid = activity.groupId
                                // isGroupLeader is true only when groupIdentity is 0; for example,
                                // identity 1 sends false.
                                val isOwner = activity.groupIdentity == 0
                                val intent = Intent(
                                    activity, GroupMembersRemoveListActivity::class.java
                                )
                                intent.putExtra("groupId", gid)
                                intent.putExtra("isGroupLeader", isOwner)
                                activity.startActivity(intent)
                            }
                        }
                    }
                }
            }
            else -> {
                // The remaining kinds are handled as the VocabularyStatusPopup (kind 14). A tap on
                // the selected level clears the selection to -1, and a tap on any other level
                // selects it; with level 2 selected, tapping 2 gives -1 and tapping 4 gives 4.
                val popup = target as VocabularyStatusPopup
                val adapter = popup.levelAdapter
                if (adapter != null) {
                    if (position == adapter.selectedPosition) {
                        adapter.selectedPosition = -1
                    } else {
                        adapter.selectedPosition = position
                    }
                    // notifyDataSetChanged redraws every row, so both the previously selected
                    // level and the newly selected one update.
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Serves the AddClassCourseRecordActivity instance (kind 0), and only taps on the
     * tv_work_score child view act. The row's "score" (10 when the row is missing) seeds a wheel
     * popup. The chosen value is handed to ScoreSelectListener together with the row position and
     * the list of score labels.
     */
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val activity = target as AddClassCourseRecordActivity
        if (view.id == R.id.tv_work_score) {
            val student = activity.studentAdapter?.data?.get(position) as? Map<*, *>
            val currentScore: Int = if (student != null) {
                (getValueOrDefault(student, "score", 10) as Number).toInt()
            } else {
                10
            }
            val popup = WheelPickerPopup(activity, "作业评分", false)
            val scores = ArrayList<String>()
            var i = 10
            while (i >= 0) {
                scores.add(i.toString())
                i--
            }
            // The labels run from "10" down to "0", 11 entries, so a score sits at index 10 -
            // score; a score of 7 starts the wheel on index 3, which holds "7".
            popup.setItems(scores, 10 - currentScore, "")
            popup.selectionListener = ScoreSelectListener(activity, position, scores)
            popup.showAtBottom(activity.findViewById<RecyclerView>(R.id.rcv))
        }
    }

    /**
     * Serves the ClassAbsenceMakeUpRecordActivity instance (kind 1). pageIndex is advanced before
     * loadRecords runs, so loadRecords sees the incremented value.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        val activity = target as ClassAbsenceMakeUpRecordActivity
        activity.pageIndex++
        activity.loadRecords(LoadStatus.REFRESH)
    }

    /**
     * Serves the FriendProfileLayout instance (kind 15) as the popup input card's listener. It
     * passes the layout and the entered text, which may be null, to
     * FriendProfileLayout.modifyNickName.
     */
    override fun onClick(text: String?) {
        FriendProfileLayout.modifyNickName(target as FriendProfileLayout, text)
    }

    /**
     * A tap on the big photo of the ClassPhotosMainActivity instance (kind 3) hides the big-picture
     * layer, as a click on it does.
     */
    override fun onPhotoTap(view: ImageView, x: Float, y: Float) {
        val activity = target as ClassPhotosMainActivity
        activity.findViewById<View>(R.id.fl_big_pic).setVisible(false)
    }
}
