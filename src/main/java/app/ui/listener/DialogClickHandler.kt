package app.ui.listener

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.util2.setVisible
import com.blankj.utilcode.util.FileUtils
import com.telriro.teacher.R
import com.telriro.teacher.ui.vocabulary.activity.VocabularyVoiceRecordDetailActivity
import app.error.ErrorMapper
import app.helpers.SchedulerUtil
import app.rx.ApiServiceHolder
import app.util2.buildSignedForm
import app.util2.getValueOrDefault
import com.telriro.teacher.base.bean.LoadStatus
import com.blankj.utilcode.util.ToastUtils
import com.telriro.teacher.ui.account.activity.TeacherManagerActivity
import com.telriro.teacher.ui.txIM.activity.GroupMemberInfoDetailActivity
import com.tencent.mmkv.MMKV
import request.RequestParams

/**
 * Positive button of confirm dialogs. Each public constructor fixes [kind] for its owner, and
 * onClick casts [target] and [input] back by that kind.
 */
class DialogClickHandler private constructor(
    private val kind: Int,
    private val target: Any,
    private val input: Any?,
) : DialogInterface.OnClickListener {

    /** 群成员资料页：输入禁言分钟数后禁言该成员。 */
    constructor(editText: EditText, activity: GroupMemberInfoDetailActivity) : this(0, activity, editText)

    /** 解除老师与机构的绑定：[teacher] 是教师列表中被长按的那一行。 */
    constructor(activity: TeacherManagerActivity, teacher: Map<String, Any>) : this(3, activity, teacher)

    /** 移除单词录音：[removeButton] 是被点的移除按钮。 */
    constructor(activity: VocabularyVoiceRecordDetailActivity, removeButton: View?) : this(20, activity, removeButton)

    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (kind) {
            0 -> {
                val activity = target as GroupMemberInfoDetailActivity
                // 空的或为 0 的时长不提交，对话框留着重填
                val minutes = (input as EditText?)?.text?.toString()?.trim()?.toIntOrNull() ?: 0
                if (minutes <= 0) {
                    ToastUtils.showShort("请输入禁言时长")
                    return
                }
                dialog?.dismiss()
                activity.muteMember(minutes)
            }
            3 -> {
                val activity = target as TeacherManagerActivity
                val teacher = input as Map<*, *>
                dialog?.dismiss()
                val params = RequestParams(null).apply {
                    put("token", MMKV.mmkvWithID("userLoginInfoFile").decodeString("userToken", "") ?: "")
                    put("teacherId", teacher.getValueOrDefault("teacherId", ""))
                }
                val presenter = activity.presenter
                presenter.checkViewAttached()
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
                presenter.addSubscription(disposable)
            }
            20 -> {
                dialog?.dismiss()
                val activity = target as VocabularyVoiceRecordDetailActivity
                // The recording is dropped: playback stops, the file goes, and the play area and
                // the submit button return to their state before recording.
                activity.player?.stop()
                FileUtils.delete(activity.voicePath)
                activity.recordDuration = 0L
                activity.findCachedView(R.id.fl_voice)?.isSelected = false
                (activity.findCachedView(R.id.tv_voice_time) as TextView?)?.text = ""
                (input as View?)?.setVisible(false)
                activity.updateSubmitButton()
            }
        }
    }
}
