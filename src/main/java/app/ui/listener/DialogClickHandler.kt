package app.ui.listener

import android.content.DialogInterface
import android.widget.EditText
import app.consumer.DispatchingConsumer
import app.consumer.LoadResultConsumer
import app.helpers.SchedulerUtil
import app.rx.ApiServiceHolder
import app.util2.buildSignedForm
import com.telriro.teacher.ui.classManager.activity.ClassDetailActivity
import com.telriro.teacher.ui.classManager.fragment.ClassStudentTransferInRecordFragment
import com.tencent.mmkv.MMKV
import request.RequestParams

/**
 * Positive-button handler of confirm dialogs on several screens. Each public constructor fixes
 * the kind and the targets its branch casts, as in DispatchClickListener; a new screen needs a
 * constructor, an unused kind and a branch.
 */
class DialogClickHandler private constructor(
    private val kind: Int,
    private val target: Any,
    private val extra: Any?,
) : DialogInterface.OnClickListener {

    /** Creates the class's teacher–student group, named by the input (which may be empty). */
    constructor(input: EditText, activity: ClassDetailActivity) : this(CREATE_CLASS_GROUP, activity, input)

    /** Agrees to the transfer logId when the student needs no new number. */
    constructor(fragment: ClassStudentTransferInRecordFragment, logId: String) : this(AGREE_TRANSFER, fragment, logId)

    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
        when (kind) {
            CREATE_CLASS_GROUP -> {
                val activity = target as ClassDetailActivity
                val input = extra as EditText
                val params = RequestParams(null)
                params.put("token", MMKV.mmkvWithID("userLoginInfoFile").decodeString("userToken", "") ?: "")
                params.put("classId", activity.classId)
                params.put("groupName", input.text.toString().trim())
                val presenter = activity.presenter
                presenter.checkViewAttached()
                presenter.view?.showLoading("创建中...")
                val disposable = ApiServiceHolder.service.createGroup(params.buildSignedForm())
                    .compose(SchedulerUtil.ioToMain())
                    .subscribe(LoadResultConsumer(presenter), DispatchingConsumer(presenter))
                presenter.addSubscription(disposable)
            }
            AGREE_TRANSFER -> {
                val fragment = target as ClassStudentTransferInRecordFragment
                fragment.updateTransferStatus(extra as String, 0, null)
            }
        }
    }

    companion object {
        private const val CREATE_CLASS_GROUP = 0
        private const val AGREE_TRANSFER = 1
    }
}
