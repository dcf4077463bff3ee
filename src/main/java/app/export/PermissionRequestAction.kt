/*
 * A deferred permission request: each invoke builds a new request for the stored permissions and
 * reports the result through PermissionResultCallback with desc. Unlike PermissionHelper, it sets
 * no explain or rationale handler.
 */
package app.export

import app.callback.PermissionResultCallback as PermissionCallback
import com.blankj.utilcode.util.PermissionUtils

class PermissionRequestAction(
        private val desc: String,
        private val permissions: Array<out String>,
        private val callback: (Boolean) -> Unit
) : () -> Unit {
    override fun invoke() {
        val adapter = BooleanCallbackAdapter(callback)
        val request = PermissionUtils.permission(*permissions)
        request.callback(PermissionCallback(adapter, desc))
        request.request()
    }
}
