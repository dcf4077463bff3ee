/*
 * Turns PermissionUtils' result into one Boolean callback. Only isAllGranted is passed on; the
 * granted, denied and deniedForever lists are ignored.
 */
package app.callback

import com.blankj.utilcode.util.PermissionUtils

/**
 * 权限请求的结果：全部授予时回调 true，否则 false
 *
 * [desc] 与 [permissions] 是这次请求的说明与权限，供调用方记下。
 */
class PermissionResultCallback(
    private val callBack: (Boolean) -> Unit,
    val desc: String,
    val permissions: Array<out String>
) : PermissionUtils.SingleCallback {

    /**
     * When no permissions are given, the array is empty.
     */
    constructor(callBack: (Boolean) -> Unit, desc: String) : this(callBack, desc, emptyArray())

    override fun callback(isAllGranted: Boolean, granted: MutableList<String>, deniedForever: MutableList<String>, denied: MutableList<String>) {
        callBack(isAllGranted)
    }
}
