package app.export

import android.content.DialogInterface
import com.blankj.utilcode.util.o_2
import com.blankj.utilcode.util.s_2

class PermissionDialogListener(private val openSettings: Boolean, private val callback: () -> Unit) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
        if (openSettings) {
            val packageName = o_2.a().packageName
            if (!s_2.l(packageName)) {
                val intent = s_2.g(packageName, true)
                if (s_2.j(intent)) {
                    o_2.a().startActivity(intent)
                }
            }
        } else {
            callback.invoke()
        }
    }
}
