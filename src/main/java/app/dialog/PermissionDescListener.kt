/*
 * Explains why a permission is needed before the system asks for it. A CommonDialog shows desc,
 * and the chosen button tells PermissionUtils whether to go on with the request.
 */
package app.dialog

import app.dialog2.CommonDialog
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.UtilsTransActivity

/**
 * 请求权限前先说明用途：同意后再请求，不同意则放弃
 */
class PermissionDescListener(private val desc: String) : PermissionUtils.OnExplainListener {

    override fun explain(activity: UtilsTransActivity, denied: MutableList<String>, shouldRequest: PermissionUtils.OnExplainListener.ShouldRequest) {
        val builder = CommonDialog.Builder(activity)
        builder.setTitle("权限申请告知")
        builder.setMessage(desc)
        // Back and outside taps cannot close the dialog, so it ends only through one of the two
        // buttons, and each button calls shouldRequest.start once.
        builder.cancelable = false
        builder.negativeText = "不同意"
        builder.negativeListener = android.content.DialogInterface.OnClickListener { dialog, _ ->
            dialog.dismiss()
            shouldRequest.start(false)
        }
        builder.positiveText = "同意"
        builder.positiveListener = android.content.DialogInterface.OnClickListener { dialog, _ ->
            dialog.dismiss()
            shouldRequest.start(true)
        }
        builder.create().show()
    }
}
