/*
 * After an earlier refusal, asks again at once without showing the user any explanation.
 */
package app.export

import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.UtilsTransActivity

/**
 * 权限曾被拒绝时，直接再次请求
 */
object PermissionFallbackHandler : PermissionUtils.OnRationaleListener {

    override fun rationale(activity: UtilsTransActivity, shouldRequest: PermissionUtils.OnRationaleListener.ShouldRequest) {
        shouldRequest.again(true)
    }
}
