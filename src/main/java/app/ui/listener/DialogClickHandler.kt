package app.ui.listener

import android.content.DialogInterface
import app.error.ErrorMapper
import app.helpers.SchedulerUtil
import app.rx.ApiServiceHolder
import app.util2.buildSignedForm
import app.util2.getValueOrDefault
import com.telriro.teacher.base.bean.LoadStatus
import com.telriro.teacher.ui.account.activity.TeacherManagerActivity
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

    /** 解除老师与机构的绑定：[teacher] 是教师列表中被长按的那一行。 */
    constructor(activity: TeacherManagerActivity, teacher: Map<String, Any>) : this(3, activity, teacher)

    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (kind) {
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
        }
    }
}
