package app.export

import app.callback.PermissionResultCallback
import app.dialog.PermissionDescListener
import com.blankj.utilcode.util.i_2

object PermissionHelper {

    /**
     * 请求权限
     *
     * @param permissions 权限集合
     */
    @JvmStatic
    fun requestPermissions(desc: String, permissions: Array<String>, callBack: (Boolean) -> Unit) {
        val request = i_2(*permissions)
        request.c = PermissionResultCallback(callBack, desc, permissions)
        request.b_4 = PermissionDescListener(desc)
        request.d = PermissionFallbackHandler
        request.e()
    }

    @JvmStatic
    fun requestStoragePermissions(desc: String, callBack: (Boolean) -> Unit) {
        val haveList = m1.a_2.a("STORAGE")
        requestPermissions(desc, haveList, callBack)
    }

}
