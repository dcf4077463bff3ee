/*
 * Click handler for a permission dialog. It always dismisses the dialog, then either opens this
 * app's details page in system settings or runs the callback, never both.
 */
package app.export

import android.content.DialogInterface
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.IntentUtils
import com.blankj.utilcode.util.StringUtils

class PermissionDialogListener(private val openSettings: Boolean, private val callback: () -> Unit) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
        if (openSettings) {
            val packageName = Utils.getApp().packageName
            // Settings opens only for a non-blank package name and an intent that some activity
            // can handle. Otherwise the click just dismisses.
            if (!StringUtils.isSpace(packageName)) {
                val intent = IntentUtils.getLaunchAppDetailsSettingsIntent(packageName, true)
                if (IntentUtils.isIntentAvailable(intent)) {
                    Utils.getApp().startActivity(intent)
                }
            }
        } else {
            callback.invoke()
        }
    }
}
