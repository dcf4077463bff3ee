/*
 * Routes UI callbacks from list adapters, a refresh layout, a time picker, an alphabet side bar, a
 * conversation list and a text input card to the screen that owns them, so one class serves
 * nineteen owners. Each secondary constructor stores a fixed kind number together with its owner
 * in target. The two item-click callbacks and the child-click callback branch on kind, while the
 * other callbacks cast target directly without checking it. An instance must therefore be
 * registered only for callbacks that match its owner, because a mismatched owner fails the cast
 * with a ClassCastException. Two of the handlers share ClickGuard.lastClickTime to drop rapid
 * repeat taps.
 */
package app.ui.listener

import android.content.Intent
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import app.classmanager.callback.RemoveItemAction
import app.classmanager.callback.ScoreInputDialogClick
import app.classmanager.callback.ScoreValueCallback
import app.consumer.DispatchingConsumer
import request.RequestParams
import app.consumer.LoadSuccessConsumer
import app.dialog6.showDoubleToast
import app.dialog2.GroupMessageDialog
import app.export.ClickGuard
import app.export.FilePreviewHelper
import app.filter.ListSelectPopup
import app.filter.showAtCenter
import com.telriro.teacher.base.bean.SelectItemBean
import app.helpers.MmkvStringReader
import app.helpers.SchedulerUtil
import app.loader.ResultConsumer2
import app.popup.PickerPopup
import app.popup.TimePickerPopup
import app.presenter2.ClickHandler
import app.rx.ApiServiceHolder
import app.util2.buildSignedForm
import app.util2.getValueOrDefault
import app.util2.setVisible
import app.util2.showConfirmDialog
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.draggable.library.core.photoview.PhotoView
import com.telriro.teacher.R
import com.telriro.teacher.base.bean.LoadStatus
import com.telriro.teacher.base.event.GrammarEvent
import com.telriro.teacher.mvp.classManager.model.bean.StudentInfo
import com.telriro.teacher.mvp.eduResource.model.bean.DownloadInfo
import com.telriro.teacher.ui.account.activity.TeacherManagerActivity
import com.telriro.teacher.ui.classManager.activity.AddStudentActivity
import com.telriro.teacher.ui.classManager.activity.ClassAbsenceMakeUpRecordActivity2
import com.telriro.teacher.ui.classManager.activity.ClassDetailActivity
import com.telriro.teacher.ui.classManager.activity.ClassPhotosMainActivity
import com.telriro.teacher.ui.classManager.activity.ExamRecordAddScoreActivity
import com.telriro.teacher.ui.classManager.fragment.ClassStudentTransferInRecordFragment
import com.telriro.teacher.ui.eduResource.activity.EducationResourcesFilesActivity
import com.telriro.teacher.ui.eduResource.service.ResourceDownloadService
import com.telriro.teacher.ui.makePaper.activity.PaperSelectedQuestionsActivity
import com.telriro.teacher.ui.orzCourse.activity.CourseListActivity
import com.telriro.teacher.ui.questionAnalyze.activity.QuestionChoiceActivity
import com.telriro.teacher.ui.questionAnalyze.fragment.GrammarGradeFragment
import com.telriro.teacher.ui.txIM.activity.GroupConversationActivity
import com.telriro.teacher.ui.txIM.activity.GroupManageActivity
import com.telriro.teacher.ui.txIM.activity.GroupManagerSettingActivity
import com.telriro.teacher.ui.txIM.activity.GroupMemberInfoDetailActivity
import com.telriro.teacher.ui.txIM.activity.GroupMemberSelectActivity
import com.telriro.teacher.ui.txIM.activity.UserConversationActivity
import com.telriro.teacher.ui.txIM.fragment.ConversationListFragment
import com.telriro.teacher.view.customView.RTextView
import com.telriro.teacher.view.customView.java.SideBar
import com.tencent.qcloud.tuicore.component.popupcard.PopupInputCard
import com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationInfo
import com.tencent.qcloud.tuikit.tuiconversation.ui.interfaces.OnItemClickListener
import com.tencent.qcloud.tuikit.tuigroup.ui.view.GroupInfoLayout
import com.vmadalin.easypermissions.EasyPermissions
import java.util.Date
import com.blankj.utilcode.util.ServiceUtils
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemLongClickListener

/**
 * kind is the selector read by the when blocks, and target is the owner those branches cast and
 * act on. The primary constructor is private, so kind can only come from the typed constructors
 * below, which keeps each kind paired with the right owner type.
 */
class MultiClickListener private constructor(
    val kind: Int,
    val target: Any,
) : OnItemLongClickListener,
    OnItemChildClickListener,
    OnLoadMoreListener,
    com.chad.library.adapter.base.listener.OnItemClickListener,
    com.bigkoo.pickerview.listener.OnTimeSelectChangeListener,
    SideBar.OnTouchingLetterChangedListener,
    OnItemClickListener,
    PopupInputCard.OnClickListener {

    /**
     * Kind numbers run from 0 to 18 in declaration order, and the when branches below match these
     * exact values, so renumbering a constructor means updating its branch. Kinds 11 and 17 are
     * reached only through else branches. Kinds 0, 2, 7, 14, 15 and 18 are reached only through
     * callbacks that cast target without checking kind.
     */
    constructor(activity: TeacherManagerActivity) : this(0, activity)
    constructor(activity: AddStudentActivity) : this(1, activity)
    constructor(activity: ClassAbsenceMakeUpRecordActivity2) : this(2, activity)
    constructor(activity: ClassDetailActivity) : this(3, activity)
    constructor(activity: ClassPhotosMainActivity) : this(4, activity)
    constructor(activity: ExamRecordAddScoreActivity) : this(5, activity)
    constructor(fragment: ClassStudentTransferInRecordFragment) : this(6, fragment)
    constructor(popup: TimePickerPopup) : this(7, popup)
    constructor(activity: EducationResourcesFilesActivity) : this(8, activity)
    constructor(activity: PaperSelectedQuestionsActivity) : this(9, activity)
    constructor(activity: CourseListActivity) : this(10, activity)
    constructor(activity: QuestionChoiceActivity) : this(11, activity)
    constructor(fragment: GrammarGradeFragment) : this(12, fragment)
    constructor(activity: GroupManageActivity) : this(13, activity)
    constructor(activity: GroupMemberSelectActivity) : this(14, activity)
    constructor(fragment: ConversationListFragment) : this(15, fragment)
    constructor(builder: GroupMessageDialog.Builder) : this(16, builder)
    constructor(popup: ListSelectPopup) : this(17, popup)
    constructor(layout: GroupInfoLayout) : this(18, layout)

    /**
     * Handles a long press for kind 0 by asking the user to confirm unbinding the pressed teacher.
     * It always returns true, so the press is consumed whether or not a dialog opens.
     */
    override fun onItemLongClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int): Boolean {
        // 老师管理-解除绑定确认
        val activity = target as TeacherManagerActivity
        // 800ms 内的重复点击不处理
        val currentTimeMillis = System.currentTimeMillis()
        // The guard compares against the previous press and then overwrites it, even when the
        // press is rejected. With lastClickTime at 1000, a press at 1500 (gap 500) is ignored but
        // moves the mark to 1500, so a press at 2200 (gap 700) is ignored too. ClickGuard is
        // shared with the analyze button below, so a tap there also restarts this window.
        val isValidClick = currentTimeMillis - ClickGuard.lastClickTime >= 800L
        ClickGuard.lastClickTime = currentTimeMillis
        if (isValidClick) {
            // removePosition is recorded before the row lookup, so it is set on every accepted
            // press even when no dialog follows. DialogClickHandler receives the row map itself.
            activity.removePosition = position
            val listAdapter = activity.adapter
            if (listAdapter != null) {
                val item = listAdapter.data[position] as Map<String, Any>?
                if (item != null) {
                    activity.showConfirmDialog(
                        "确定要解除老师与机构的绑定关系吗？",
                        "取消",
                        "确定",
                        DialogClickHandler(activity, item)
                    )
                }
            }
        }
        return true
    }

    /**
     * For kind 7, copies each date the wheel reports into the popup's startCalendar as the
     * selection moves.
     */
    override fun onTimeSelectChanged(date: Date?) {
        val popup = target as TimePickerPopup
        popup.startCalendar.time = date
    }

    /**
     * Handles adapter item clicks for kinds 4, 5, 12, 13 and 16. Every other kind falls to the
     * else branch, which assumes a ListSelectPopup owner.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        when (kind) {
            4 -> {
                val activity = target as ClassPhotosMainActivity
                // Each lookup returns early on a missing adapter, row or photoPath, so the
                // enlarged view opens only for rows that have a path.
                val listAdapter = activity.adapter ?: return
                val item = listAdapter.data[position] as Map<String, Any>? ?: return
                val photoPath = item["photoPath"] ?: return
                // The full image address is a fixed prefix followed directly by photoPath, with
                // nothing inserted between them.
                val url = "https://media.example" + photoPath
                val photoView = activity.findViewById<PhotoView>(R.id.photo_view)
                // Loading is skipped when the layout has no photo_view, but the overlay below is
                // still shown and animated.
                if (photoView != null) {
                    Glide.with(activity)
                        .load(url)
                        .format(DecodeFormat.PREFER_ARGB_8888)
                        .into(photoView)
                }
                // The overlay is made visible before the zoom-in animation starts, so the
                // animation plays on a view that is already shown.
                activity.findViewById<FrameLayout>(R.id.fl_big_pic)?.setVisible(true)
                val zoomIn = AnimationUtils.loadAnimation(activity, R.anim.gs_photosview_zoom_in)
                activity.findViewById<FrameLayout>(R.id.fl_big_pic).startAnimation(zoomIn)
            }
            5 -> {
                val activity = target as ExamRecordAddScoreActivity
                // The score picker offers whole values 0 to 199 on the left and a single digit 0
                // to 9 on the right. It preselects 90 and 0, so an untouched picker reads 90 and
                // 0.
                val picker = PickerPopup(activity, "录入成绩")
                val scoreList = ArrayList<String>().apply {
                    for (i in 0 until 200) add(i.toString())
                }
                picker.leftPicker?.setDataList(scoreList)
                // With these fixed lists the size checks always pass. They only guard the indexes
                // if the ranges are changed.
                if (90 < scoreList.size) {
                    picker.leftValue = scoreList[90]
                    picker.leftPicker?.setSelected(90)
                }
                val decimalList = ArrayList<String>().apply {
                    for (i in 0 until 10) add(i.toString())
                }
                picker.rightPicker?.setDataList(decimalList)
                if (decimalList.size > 0) {
                    picker.rightValue = decimalList[0]
                    picker.rightPicker?.setSelected(0)
                }
                // Both callbacks carry the clicked position, so the chosen score and the dismissal
                // apply to that row of the activity.
                picker.pickCallback = ScoreValueCallback(activity, position)
                picker.dismissCallback = ScoreInputDialogClick(activity, position)
                picker.unitView?.setVisible(true)
                picker.unitView?.setOnClickListener(ClickHandler(picker))
                picker.showAtCenter(activity.findViewById<RTextView>(R.id.rtv_submit))
            }
            12 -> {
                val fragment = target as GrammarGradeFragment
                val adapter = fragment.gradeAdapter ?: return
                val item = adapter.data[position] as Map<String, Any>? ?: return
                val params = HashMap<String, Any?>()
                // Posts a GrammarEvent with code 2 that carries the tapped lexicon's id and name.
                // Empty strings are passed as the defaults, so both keys are always put into the
                // params.
                params["lexiconId"] = item.getValueOrDefault("lexiconId", "")
                params["lexiconName"] = item.getValueOrDefault("lexiconName", "")
                GrammarEvent(2, params).sendEvent()
            }
            13 -> {
                val activity = target as GroupManageActivity
                val listAdapter = activity.adapter ?: return
                val item = listAdapter.data[position] as Map<String, Any>? ?: return
                // The row's type chooses the screen. A missing type defaults to 0 and opens member
                // detail, types 1 and 2 open the manager setting screen with type 0 and 1
                // respectively, and any other value does nothing.
                when ((item.getValueOrDefault("type", 0) as Number).toInt()) {
                    0 -> {
                        val groupIdVal = activity.groupId
                        val logId = item.getValueOrDefault("logId", "")
                        val groupIdentity = activity.groupIdentity
                        val intent = Intent(activity, GroupMemberInfoDetailActivity::class.java)
                        intent.putExtra("groupId", groupIdVal)
                        intent.putExtra("logId", logId)
                        // imId is put as an explicit null String, so the extra key is present but
                        // holds null.
                        intent.putExtra("imId", null as String?)
                        intent.putExtra("isNeedChat", true)
                        intent.putExtra("myGroupIdentity", groupIdentity)
                        activity.startActivity(intent)
                    }
                    1 -> {
                        val groupIdVal = activity.groupId
                        val intent = Intent(activity, GroupManagerSettingActivity::class.java)
                        intent.putExtra("groupId", groupIdVal)
                        intent.putExtra("type", 0)
                        activity.startActivity(intent)
                    }
                    2 -> {
                        val groupIdVal = activity.groupId
                        val intent = Intent(activity, GroupManagerSettingActivity::class.java)
                        intent.putExtra("groupId", groupIdVal)
                        intent.putExtra("type", 1)
                        activity.startActivity(intent)
                    }
                }
            }
            16 -> {
                val builder = target as GroupMessageDialog.Builder
                // id stays null when the dialog has no adapter or no row map at this position, and
                // "-2" is the default when the row has no id. The callback receives whichever
                // value results, together with the position.
                var id: String? = null
                val adapter = builder.adapter
                if (adapter != null) {
                    val item = adapter.data[position] as Map<String, Any>?
                    if (item != null) {
                        id = item.getValueOrDefault("id", "-2")
                    }
                }
                builder.callback?.onResult(id, position)
            }
            else -> {
                // Dismisses the popup before reporting the choice, then hands onSelected the
                // clicked SelectItemBean. The adapter is asserted non-null, so a popup without one
                // throws here.
                val popup = target as ListSelectPopup
                popup.dismiss()
                val adapter = popup.adapter!!
                popup.onSelected.invoke(adapter.data[position] as SelectItemBean)
            }
        }
    }

    /**
     * Handles child-view clicks inside list rows for kinds 1, 3, 6, 8, 9 and 10. Any other kind
     * falls to the else branch, which assumes a QuestionChoiceActivity owner.
     */
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        when (kind) {
            1 -> {
                val activity = target as AddStudentActivity
                when (view.id) {
                    R.id.btn_delete -> {
                        // Deleting a student asks for confirmation first. The removal action for
                        // the clicked position is passed as cancelCallback.
                        activity.supportFragmentManager.showDoubleToast(
                            "removeStudentTips",
                            "确定移除该条学员信息？",
                            "取消",
                            "确定",
                            cancelCallback = RemoveItemAction(activity, position)
                        )
                    }
                    // 编辑学员信息
                    2131296952 -> {
                        val adapter = activity.studentAdapter
                        if (adapter != null) {
                            val student = adapter.data[position] as StudentInfo?
                            if (student != null) {
                                // isEditing and editingPosition are set on the activity before the
                                // edit panel is filled from the row's data.
                                activity.isEditing = true
                                activity.editingPosition = position
                                activity.editPanel?.setVisible(true)
                                activity.nameEdit?.setText(student.studentName ?: "")
                                activity.numberEdit?.setText(student.studentNo ?: "")
                                // A studentSex of 0 selects the female button and every other
                                // value selects male. The two buttons are always set opposite to
                                // each other.
                                if (student.studentSex == 0) {
                                    activity.femaleButton?.isSelected = true
                                    activity.maleButton?.isSelected = false
                                } else {
                                    activity.maleButton?.isSelected = true
                                    activity.femaleButton?.isSelected = false
                                }
                            }
                        }
                        // The added count is refreshed even when the adapter or the row was
                        // missing.
                        activity.updateAddedCount()
                    }
                }
            }
            // Any child click in the class detail list opens the photos screen for this class with
            // operateType 0. The tapped view and the position are ignored.
            3 -> {
                val activity = target as ClassDetailActivity
                val classId = activity.classId
                val intent = Intent(activity, ClassPhotosMainActivity::class.java)
                intent.putExtra("classId", classId)
                intent.putExtra("operateType", 0)
                activity.startActivity(intent)
            }
            6 -> {
                val fragment = target as ClassStudentTransferInRecordFragment
                when (view.id) {
                    R.id.tv_reject -> {
                        val adapter = fragment.transferAdapter ?: return
                        val item = adapter.data[position] as Map<String, Any>? ?: return
                        val logId = item.getValueOrDefault("logId", "")
                        if (logId != null) {
                            fragment.showInputDialog(logId, "驳回理由", false)
                        }
                    }
                    R.id.tv_exchange -> {
                        val adapter = fragment.transferAdapter ?: return
                        val item = adapter.data[position] as Map<String, Any>? ?: return
                        val logId = item.getValueOrDefault("logId", "")
                        // The target class id is read from the row key tragetClassId exactly as
                        // spelled. Only the token and this id go into the request, while logId is
                        // handed to the success consumer instead.
                        val targetClassId = item.getValueOrDefault("tragetClassId", "")
                        val presenter = fragment.getPresenter()
                        val params = RequestParams(null)
                        // Copies the stored user token into params under the key token, before the
                        // class id is added.
                        MmkvStringReader.putDecodedString(
                            "userLoginInfoFile",
                            "userToken",
                            "",
                            "mmkvWithID(USER_LOGIN_FI\u2026codeString(KEY_TOKEN, \"\")",
                            params,
                            "token"
                        )
                        params.put("classId", targetClassId)
                        // checkViewAttached runs before the loading indicator is shown through the
                        // presenter's view. The signed form is built only after all params are
                        // set, so the token and classId are both included in it.
                        presenter.checkViewAttached()
                        presenter.view?.showLoading("处理中...")
                        presenter.model
                        val requestBody = params.buildSignedForm()
                        // The request passes through SchedulerUtil's scheduler setup.
                        // LoadSuccessConsumer gets the presenter and logId to handle the reply,
                        // and DispatchingConsumer handles errors. The resulting disposable is
                        // registered with the presenter.
                        val disposable = SchedulerUtil.applySchedulers(
                            ApiServiceHolder.service.agreeClassTransferIn(requestBody),
                            "RetrofitManager.service.\u2026chedulerUtils.ioToMain())"
                        ).subscribe(
                            LoadSuccessConsumer(presenter, logId),
                            DispatchingConsumer(presenter),
                        )
                        presenter.addSubscription(disposable)
                    }
                }
            }
            8 -> {
                val activity = target as EducationResourcesFilesActivity
                when (view.id) {
                    R.id.state -> {
                        // A state view that is already selected returns at once, so tapping it
                        // starts nothing.
                        if (view.isSelected) return
                        val adapter = activity.adapter
                        if (adapter != null) {
                            val item = adapter.data[position] as Map<String, Any>?
                            if (item != null) {
                                // DownloadInfo combines the activity's fileType with five row
                                // fields, and each field defaults to an empty string when it is
                                // absent.
                                val info = DownloadInfo(
                                    activity.fileType,
                                    item.getValueOrDefault("fileId", ""),
                                    item.getValueOrDefault("fileName", ""),
                                    item.getValueOrDefault("fileSuffix", ""),
                                    item.getValueOrDefault("filePath", ""),
                                    item.getValueOrDefault("fileMd5", "")
                                )
                                // With storage permission, the download service is started with
                                // action "download". Without it, the info is kept in
                                // pendingDownload and permission is requested under request code
                                // 1000.
                                if (EasyPermissions.hasPermissions(activity, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                                    val intent = Intent(activity, ResourceDownloadService::class.java)
                                    intent.action = "download"
                                    intent.putExtra("downloadInfo", info)
                                    ServiceUtils.startService(intent)
                                } else {
                                    // 授权后再继续下载
                                    activity.pendingDownload = info
                                    EasyPermissions.requestPermissions(
                                        activity,
                                        "申请储存空间权限，用于存放下载的文件!",
                                        1000,
                                        "android.permission.WRITE_EXTERNAL_STORAGE"
                                    )
                                }
                            }
                        }
                    }
                    R.id.tv_preview -> {
                        val adapter = activity.adapter
                        if (adapter != null) {
                            val item = adapter.data[position] as Map<String, Any>?
                            if (item != null) {
                                // Preview passes the whole row map, the tapped view and the value
                                // 1 to FilePreviewHelper.openFile.
                                FilePreviewHelper.openFile(activity, item, view, 1)
                            }
                        }
                    }
                }
            }
            // Kinds 9 and 10 hand the position straight to the activity and ignore which child
            // view was tapped.
            9 -> {
                (target as PaperSelectedQuestionsActivity).onQuestionClick(position)
            }
            10 -> {
                (target as CourseListActivity).openVideoList(position)
            }
            else -> {
                val activity = target as QuestionChoiceActivity
                // Only the analyze button is handled. It uses the same shared 800 ms guard as the
                // teacher long press.
                if (view.id == R.id.tv_show_analyze) {
                    // 800ms 内的重复点击不处理
                    val currentTimeMillis = System.currentTimeMillis()
                    val isValidClick = currentTimeMillis - ClickGuard.lastClickTime >= 800L
                    ClickGuard.lastClickTime = currentTimeMillis
                    if (isValidClick) {
                        activity.openAnalyzeDetail(position)
                    }
                }
            }
        }
    }

    /**
     * For kind 2, the page counter is advanced before loadRecords is called with
     * LoadStatus.REFRESH.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        val activity = target as ClassAbsenceMakeUpRecordActivity2
        activity.page++
        activity.loadRecords(LoadStatus.REFRESH)
    }

    /**
     * Non-group conversations open a one-to-one chat using the conversation's id and title. Group
     * conversations also pass conversationId to the group chat launcher.
     */
    override fun onItemClick(view: View?, position: Int, info: ConversationInfo) {
        val fragment = target as ConversationListFragment
        if (!info.isGroup) {
            UserConversationActivity.startChat(fragment.context, info.id, info.title)
        } else {
            GroupConversationActivity.Launcher.start(fragment.context, info.id, info.title, info.conversationId)
        }
    }

    /**
     * For kind 18, hands the text typed into the input card, together with the layout, to
     * modifyGroupName.
     */
    override fun onClick(input: String?) {
        GroupInfoLayout.modifyGroupName(target as GroupInfoLayout, input)
    }

    override fun onTouchingLetterChanged(letter: String) {
        // 选择@成员页的字母索引：列表滚到以该字母开头的第一行
        val activity = target as GroupMemberSelectActivity
        // The first character's code is used as the section key, so the letter "B" looks up
        // section 66. A missing adapter yields -1, and a -1 result from either source skips
        // scrolling. Offset 0 places the matched row at the top of the list.
        val position = activity.adapter?.getPositionForSection(letter[0].code) ?: -1
        if (position != -1) {
            activity.layoutManager?.scrollToPositionWithOffset(position, 0)
        }
    }

}
