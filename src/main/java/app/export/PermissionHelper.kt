/*
 * Starts runtime permission requests through PermissionUtils, attaching a result callback, an
 * explain handler built from desc, and a rationale handler. requestStoragePermissions makes the
 * same call with the permissions of the STORAGE group.
 */
package app.export

import app.callback.PermissionResultCallback
import app.dialog.PermissionDescListener
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.constant.PermissionConstants

object PermissionHelper {

    /**
     * 请求权限
     *
     * @param permissions 权限集合
     */
    @JvmStatic
    fun requestPermissions(desc: String, permissions: Array<String>, callBack: (Boolean) -> Unit) {
        // All handlers are attached before request(), which starts the request.
        val request = PermissionUtils.permission(*permissions)
        request.callback(PermissionResultCallback(callBack, desc, permissions))
        request.explain(PermissionDescListener(desc))
        request.rationale(PermissionFallbackHandler)
        request.request()
    }

    @JvmStatic
    fun requestStoragePermissions(desc: String, callBack: (Boolean) -> Unit) {
        // PermissionConstants maps the group name to its permission strings.
        val haveList = PermissionConstants.getPermissions("STORAGE")
        requestPermissions(desc, haveList, callBack)
    }


    /**
     * 权限组（如 "STORAGE"）包含的权限
     */
    @JvmStatic
    fun getPermissions(group: String): Array<String> = PermissionConstants.getPermissions(group)
}
