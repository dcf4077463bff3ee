/*
 * Asks for the permissions only when the positive button is tapped. Because the dialog is not
 * cancelable, back and outside taps do nothing, so the user has to choose one of the two buttons.
 */
package app.rationale

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import app.permission.PermissionRequest

/**
 * 申请权限前说明用途的对话框：确认后向系统申请 [request] 的权限（结果按 request.code 返回给 [activity]），
 * 取消则不申请
 */
class PermissionSettingsDialog(private val activity: Activity, private val request: PermissionRequest) {

    fun show() {
        AlertDialog.Builder(activity)
            .setMessage(request.rationale)
            .setPositiveButton(request.positiveButtonText) { _, _ ->
                ActivityCompat.requestPermissions(activity, request.perms, request.code)
            }
            .setNegativeButton(request.negativeButtonText, null)
            .setCancelable(false)
            .show()
    }
}
