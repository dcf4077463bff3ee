/*
 * Handles the confirm button of several dialogs. Each constructor fixes an action code together
 * with the screen it acts on. Four actions follow one request path: read the stored token, put it
 * and the screen's ids into params, and check the presenter has a view. Then show a loading
 * message, sign the params into a request body, and call the API with results delivered on the
 * main thread. Each subscription is handed to the presenter through `addSubscription`. The other
 * actions show a toast, log out, or compare two password fields before sending.
 */
package app.helpers

import android.content.DialogInterface
import android.widget.EditText
import android.widget.Toast
import app.consumer.DispatchingConsumer
import app.consumer.ErrorConsumer
import app.consumer.OperateResultConsumer
import app.consumer.GroupErrorConsumer
import app.consumer.GroupResultConsumer
import app.consumer.ResultConsumer
import app.presenter.FailureConsumer
import app.presenter.SaveConsumer
import app.rx.ApiServiceHolder
import app.util2.buildSignedForm
import com.blankj.utilcode.util.ToastUtils
import com.lzy.imagepicker.adapter.ImageRecyclerAdapter
import com.telriro.teacher.R
import com.telriro.teacher.ui.classManager.activity.ClassDetailActivity
import com.telriro.teacher.ui.classManager.activity.ClassStudentDetailActivity
import com.telriro.teacher.ui.setting.activity.SettingMainActivity
import com.telriro.teacher.ui.txIM.activity.GroupManageActivity
import com.telriro.teacher.ui.user.activity.PasswordSettingActivity
import com.tencent.mmkv.MMKV
import request.RequestParams

/**
 * With the primary constructor private, `ref` always has the type that the action code's
 * constructor took, which the casts below rely on.
 */
class DispatchClickListener private constructor(
    @JvmField val actionType: Int,
    @JvmField val ref: Any
) : DialogInterface.OnClickListener {

    constructor(holder: ImageRecyclerAdapter.CameraViewHolder) : this(FORBID_CAMERA, holder)

    constructor(activity: ClassDetailActivity) : this(DISMISS_CLASS_CONFIRMED, activity)

    constructor(activity: ClassStudentDetailActivity) : this(REMOVE_STUDENT_CONFIRMED, activity)

    constructor(activity: SettingMainActivity) : this(LOG_OUT_STUDENT_CONFIRMED, activity)

    constructor(activity: GroupManageActivity) : this(DISMISS_GROUP_CONFIRMED, activity)

    constructor(activity: PasswordSettingActivity) : this(SUBMIT_NEW_PASSWORD_CONFIRMED, activity)

    companion object {
        /**
         * 权限被禁止，打不开相机
         */
        private const val FORBID_CAMERA = 0

        /**
         * 解散班级点击确定
         */
        private const val DISMISS_CLASS_CONFIRMED = 1

        private const val REMOVE_STUDENT_CONFIRMED = 2

        private const val LOG_OUT_STUDENT_CONFIRMED = 3

        private const val DISMISS_GROUP_CONFIRMED = 4

        /**
         * 确认修改用户密码
         */
        protected const val SUBMIT_NEW_PASSWORD_CONFIRMED = 5
    }

    /**
     * The dialog may be null in the signature. Most branches assert it is present with `!!`, while
     * the class-dismiss and student-removal branches skip the dismiss when it is absent.
     */
    override fun onClick(dialog: DialogInterface?, whichButton: Int) {
        when (actionType) {
            FORBID_CAMERA -> {
                val holder = ref as ImageRecyclerAdapter.CameraViewHolder
                dialog!!.dismiss()
                // The toast uses the adapter's activity as its context, since the dialog is
                // already gone.
                Toast.makeText(holder.adapter.mActivity, "权限被禁止，无法打开相机", Toast.LENGTH_SHORT).show()
            }
            DISMISS_CLASS_CONFIRMED -> {
                val context = ref as ClassDetailActivity
                dialog?.dismiss()
                val presenter = context.presenter
                val params = RequestParams(null)
                // The token is read from the MMKV store "userLoginInfoFile" and falls back to an
                // empty string when none is stored.
                params.put("token", MMKV.mmkvWithID("userLoginInfoFile").decodeString("userToken", ""))
                params.put("classId", context.classId)
                presenter.checkViewAttached()
                presenter.view?.showLoading("解散中...")
                presenter.model
                // The params, token included, are turned into the signed request body that the
                // service call takes.
                val requestBody = params.buildSignedForm()
                val disposable = ApiServiceHolder.service.dismissClass(requestBody)
                    .compose(SchedulerUtil.ioToMain())
                    .subscribe(OperateResultConsumer(presenter), DispatchingConsumer(presenter))
                // The presenter receives the disposable, so the request stays tied to that
                // presenter.
                presenter.addSubscription(disposable)
            }
            REMOVE_STUDENT_CONFIRMED -> {
                val activity = ref as ClassStudentDetailActivity
                dialog?.dismiss()
                val presenter = activity.presenter
                val params = RequestParams(null)
                params.put("classId", activity.classId)
                params.put("studentId", activity.studentId)
                params.put("token", MMKV.mmkvWithID("userLoginInfoFile").decodeString("userToken", ""))
                presenter.checkViewAttached()
                presenter.view?.showLoading("请求中...")
                presenter.model
                val requestBody = params.buildSignedForm()
                val disposable = ApiServiceHolder.service.removeStudent(requestBody)
                    .compose(SchedulerUtil.ioToMain())
                    .subscribe(OperateResultConsumer(presenter), DispatchingConsumer(presenter))
                presenter.addSubscription(disposable)
            }
            LOG_OUT_STUDENT_CONFIRMED -> {
                val ctx = ref as SettingMainActivity
                dialog!!.dismiss()
                // Logging out needs no request here; the activity's own `logout` does the work.
                ctx.logout()
            }
            DISMISS_GROUP_CONFIRMED -> {
                val activity = ref as GroupManageActivity
                dialog!!.dismiss()
                val presenter = activity.presenter
                val params = RequestParams(null)
                params.put("token", MMKV.mmkvWithID("userLoginInfoFile").decodeString("userToken", ""))
                params.put("groupId", activity.groupId)
                presenter.checkViewAttached()
                presenter.view?.showLoading("请求中...")
                presenter.model
                val requestBody = params.buildSignedForm()
                val disposable = ApiServiceHolder.service.destroyGroup(requestBody)
                    .compose(SchedulerUtil.ioToMain())
                    .subscribe(GroupResultConsumer(presenter), GroupErrorConsumer(presenter))
                presenter.addSubscription(disposable)
            }
            else -> {
                // Given the constructors, only the password-change code reaches this branch.
                val activity = ref as PasswordSettingActivity
                dialog!!.dismiss()
                val newPassword = activity.findViewById<EditText>(R.id.edt_psw_input).text.toString().trim()
                val newPasswordAgain = activity.findViewById<EditText>(R.id.edt_psw_input_again).text.toString().trim()
                // The two entries are compared after trimming, so " abc" and "abc" match. On a
                // mismatch only a toast appears, and the dialog is already closed.
                if (newPassword != newPasswordAgain) {
                    ToastUtils.showShort(
                        "两次输入的密码不一致，请检查重新输入!"
                    )
                } else {
                    val oldPassword = activity.findViewById<EditText>(R.id.edt_old_psw_input).text.toString().trim()
                    val presenter = activity.presenter
                    val params = RequestParams(null)
                    params.put("oldPwd", oldPassword)
                    params.put("password", newPassword)
                    params.put("token", MMKV.mmkvWithID("userLoginInfoFile").decodeString("userToken", ""))
                    presenter.checkViewAttached()
                    presenter.view?.showLoading("请求中...")
                    presenter.api
                    val requestBody = params.buildSignedForm()
                    val disposable = ApiServiceHolder.service.changePassword(requestBody)
                        .compose(SchedulerUtil.ioToMain())
                        .subscribe(SaveConsumer(presenter, 1), FailureConsumer(presenter, 1))
                    presenter.addSubscription(disposable)
                }
            }
        }
    }
}
