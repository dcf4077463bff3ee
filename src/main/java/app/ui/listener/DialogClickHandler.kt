/*
 * One OnClickListener type serves several unrelated confirm dialogs. The private constructor
 * stores a kind, an owner and an input, and onClick branches on the kind. Kinds 1, 3 and 4 build a
 * form with the stored login token, call the API and report the reply through the owner. Kinds 0,
 * 5 and 20 act on the owner directly. Kinds 0 and 1 check the input and return early before
 * dismissing, while the other kinds dismiss first.
 */
package app.ui.listener

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.util2.setVisible
import com.blankj.utilcode.util.FileUtils
import com.telriro.teacher.R
import com.telriro.teacher.ui.vocabulary.activity.VocabularyVoiceRecordDetailActivity
import app.consumer.DispatchingConsumer
import app.consumer.LoadResultConsumer
import app.error.ErrorMapper
import app.helpers.SchedulerUtil
import app.rx.ApiServiceHolder
import app.util2.buildSignedForm
import app.util2.getValueOrDefault
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.telriro.teacher.base.bean.LoadStatus
import com.telriro.teacher.ui.account.activity.TeacherManagerActivity
import com.telriro.teacher.ui.classManager.activity.ClassDetailActivity
import com.telriro.teacher.ui.classManager.fragment.ClassStudentTransferInRecordFragment
import com.telriro.teacher.ui.makePaper.activity.PaperRecordListActivity
import com.telriro.teacher.ui.txIM.activity.GroupMemberInfoDetailActivity
import com.tencent.mmkv.MMKV
import request.RequestParams

/**
 * Positive button of confirm dialogs and of the dialogs that send what was typed in them. Each
 * public constructor fixes [kind] for its owner, and onClick casts [target] and [input] back by
 * that kind.
 */
class DialogClickHandler private constructor(
    private val kind: Int,
    private val target: Any,
    private val input: Any?,
) : DialogInterface.OnClickListener {

    /** 解除老师与机构的绑定：[teacher] 是教师列表中被长按的那一行。 */
    constructor(activity: TeacherManagerActivity, teacher: Map<String, Any>) : this(3, activity, teacher)

    /** 群成员资料页：输入禁言分钟数后禁言该成员。 */
    constructor(editText: EditText, activity: GroupMemberInfoDetailActivity) : this(0, activity, editText)

    /** 新建试卷：the name typed in [editText] becomes a new paper of [activity]. */
    constructor(editText: EditText, activity: PaperRecordListActivity) : this(1, activity, editText)

    /** 班级主页：创建师生群，群名取输入框的文字（可为空）。 */
    constructor(input: EditText, activity: ClassDetailActivity) : this(4, activity, input)

    /** 转入记录：学员不需要新学号时，确认即同意转班申请 logId。 */
    constructor(fragment: ClassStudentTransferInRecordFragment, logId: String) : this(5, fragment, logId)

    /** 移除单词录音：[removeButton] 是被点的移除按钮。 */
    constructor(activity: VocabularyVoiceRecordDetailActivity, removeButton: View?) : this(20, activity, removeButton)

    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (kind) {
            // The recording is removed locally, and no request is made in this branch.
            20 -> {
                dialog?.dismiss()
                val activity = target as VocabularyVoiceRecordDetailActivity
                // The recording is dropped: playback stops, the file goes, and the play area and
                // the submit button return to their state before recording.
                activity.player?.stop()
                FileUtils.delete(activity.voicePath)
                activity.recordDuration = 0L
                // Each cached view may be null and is then skipped. The removeButton passed in as
                // input is hidden, or left alone when it is null.
                activity.findCachedView(R.id.fl_voice)?.isSelected = false
                (activity.findCachedView(R.id.tv_voice_time) as TextView?)?.text = ""
                (input as View?)?.setVisible(false)
                // This runs last, after the duration and the views have been reset.
                activity.updateSubmitButton()
            }
            0 -> {
                val activity = target as GroupMemberInfoDetailActivity
                // 空的或为 0 的时长不提交，对话框留着重填
                val minutes = (input as EditText?)?.text?.toString()?.trim()?.toIntOrNull() ?: 0
                // Non-numeric or overflowing text gives null from toIntOrNull and so becomes 0.
                // For example, " 30 " gives 30, while "abc" and "-5" are rejected.
                if (minutes <= 0) {
                    ToastUtils.showShort("请输入禁言时长")
                    return
                }
                dialog?.dismiss()
                activity.muteMember(minutes)
            }
            1 -> {
                val activity = target as PaperRecordListActivity
                val editText = input as EditText
                // The name is trimmed, so input of only spaces counts as empty.
                val paperName = editText.text.toString().trim()
                // An empty name keeps the dialog open.
                if (paperName.isEmpty()) {
                    ToastUtils.showShort("请输入试卷名称")
                    return
                }
                KeyboardUtils.hideSoftInput(editText)
                dialog?.dismiss()
                // The token is read from the userLoginInfoFile MMKV store at click time, with ""
                // when none is stored. buildSignedForm then turns these params into the body sent
                // to createPaper.
                val params = RequestParams(null).apply {
                    put("token", MMKV.mmkvWithID("userLoginInfoFile").decodeString("userToken", "") ?: "")
                    put("paperName", paperName)
                }
                // Both outcomes below clear the loading state with setLoadStatus before reporting.
                activity.showLoading("创建中...")
                // The reply goes to the activity's showRetry, which opens the new paper.
                ApiServiceHolder.service.createPaper(params.buildSignedForm())
                    .compose(SchedulerUtil.ioToMain())
                    .subscribe({ result ->
                        activity.setLoadStatus()
                        activity.showRetry(result)
                    }, { error ->
                        activity.setLoadStatus()
                        // ErrorMapper.code is read right after map(error), in the same call.
                        activity.showMessage(ErrorMapper.map(error), ErrorMapper.code)
                    })
            }
            3 -> {
                val activity = target as TeacherManagerActivity
                // Cast to Map<*, *> because the constructor's Map<String, Any> is stored as Any.
                val teacher = input as Map<*, *>
                // Dismissed at once, because this kind has no input to check.
                dialog?.dismiss()
                val params = RequestParams(null).apply {
                    put("token", MMKV.mmkvWithID("userLoginInfoFile").decodeString("userToken", "") ?: "")
                    // A row without teacherId sends an empty id.
                    put("teacherId", teacher.getValueOrDefault("teacherId", ""))
                }
                val presenter = activity.presenter
                // Called before the loading state is shown. The later view?. calls still skip
                // their work if the view is gone by the time the reply arrives.
                presenter.checkViewAttached()
                // OPERATE matches the status used by setLoadStatus in both outcome branches.
                presenter.view?.showLoading("请求中...", LoadStatus.OPERATE)
                // The reply goes to the list's onUnbindResult, which removes the row it was
                // opened for.
                val disposable = ApiServiceHolder.service.unbindTeacher(params.buildSignedForm())
                    .compose(SchedulerUtil.ioToMain())
                    .subscribe({ result ->
                        presenter.view?.apply {
                            setLoadStatus(LoadStatus.OPERATE)
                            onUnbindResult(result)
                        }
                    }, { error ->
                        presenter.view?.apply {
                            setLoadStatus(LoadStatus.OPERATE)
                            showMessage(ErrorMapper.map(error), ErrorMapper.code, LoadStatus.OPERATE)
                        }
                    })
                // The disposable is handed to the presenter, as in kind 4.
                presenter.addSubscription(disposable)
            }
            4 -> {
                val activity = target as ClassDetailActivity
                val editText = input as EditText
                dialog?.dismiss()
                val params = RequestParams(null).apply {
                    put("token", MMKV.mmkvWithID("userLoginInfoFile").decodeString("userToken", "") ?: "")
                    put("classId", activity.classId)
                    // Unlike kind 1, an empty or blank name is sent as "" rather than rejected.
                    put("groupName", editText.text.toString().trim())
                }
                // Unlike kinds 1 and 3, success and failure go to shared consumer classes that
                // receive the presenter rather than the view.
                val presenter = activity.presenter
                presenter.checkViewAttached()
                presenter.view?.showLoading("创建中...", LoadStatus.OPERATE)
                // The new group goes to the class home's onLoad, which opens the member screen.
                val disposable = ApiServiceHolder.service.createGroup(params.buildSignedForm())
                    .compose(SchedulerUtil.ioToMain())
                    .subscribe(LoadResultConsumer(presenter), DispatchingConsumer(presenter))
                presenter.addSubscription(disposable)
            }
            5 -> {
                // No request is sent here. The fragment's updateTransferStatus does the work, with
                // 0 and null as its other arguments.
                dialog?.dismiss()
                (target as ClassStudentTransferInRecordFragment).updateTransferStatus(input as String, 0, null)
            }
        }
    }
}
