package app.export

import android.content.DialogInterface
import com.blankj.utilcode.util.Utils as o_2
import com.blankj.utilcode.util.IntentUtils
import com.blankj.utilcode.util.StringUtils

class PermissionDialogListener(private val openSettings: Boolean, private val callback: () -> Unit) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
        if (openSettings) {
            val packageName = o_2.getApp().packageName
            if (!StringUtils.isSpace(packageName)) {
                val intent = IntentUtils.getLaunchAppDetailsSettingsIntent(packageName, true)
                if (IntentUtils.isIntentAvailable(intent)) {
                    o_2.getApp().startActivity(intent)
                }
            }
        } else {
            callback.invoke()
        }
    }
}
