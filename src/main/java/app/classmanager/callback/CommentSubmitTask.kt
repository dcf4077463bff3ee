/*
 * Submits a comment for one student when invoked. invoke first gives MmkvStringReader.put the new
 * parameters and the key "token". It then adds classId, studentId, levelIden and the comment text
 * from the activity, shows a loading message on the presenter's view, and posts the signed form
 * through addStudentComment. The result and any error go to two consumers that both hold the
 * presenter, and the subscription is added to the presenter.
 */
package app.classmanager.callback

import com.telriro.teacher.ui.classManager.activity.StudentCommentListActivity
import app.base.listener.RequestParams
import app.consumer.AddCommentErrorConsumer
import app.consumer.AddCommentResultConsumer
import app.helpers.MmkvStringReader
import app.helpers.SchedulerUtil
import app.rx.ApiServiceHolder
import app.util2.buildSignedForm

/**
 * 提交评语
 */
class CommentSubmitTask(
    private val activity: StudentCommentListActivity,
    private val comment: String
) : Function0<Unit> {
    override fun invoke() {
        val presenter = activity.presenter
        val params = RequestParams(null)
        MmkvStringReader.put(
            "userLoginInfoFile",
            "userToken",
            "",
            "mmkvWithID(USER_LOGIN_FI\u2026codeString(KEY_TOKEN, \"\")",
            params,
            "token"
        )
        params.put("classId", activity.classId)
        params.put("studentId", activity.studentId)
        params.put("levelIden", activity.levelIden)
        params.put("comment", comment)

        presenter.checkViewAttached()
        presenter.view?.showLoading("请求中...")
        // Every field is put before this call, because the request body is built from params here.
        val requestBody = params.buildSignedForm()
        val disposable = SchedulerUtil.applySchedulers(
            ApiServiceHolder.service.addStudentComment(requestBody),
            "RetrofitManager.service.\u2026chedulerUtils.ioToMain())"
        ).subscribe(AddCommentResultConsumer(presenter), AddCommentErrorConsumer(presenter))
        presenter.addSubscription(disposable)
    }
}
