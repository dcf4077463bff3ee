/*
 * Handles the storage permission result for the class file upload screen by opening the system
 * picker for any openable file.
 */
package callback

import android.content.Intent
import com.telriro.teacher.ui.classManager.activity.AddClassFileUploadActivity

/**
 * 储存空间权限的结果：得到权限时打开系统的文件选择，选中的文件交给页面（请求码 1000）
 */
class StoragePermissionCallback(private val activity: AddClassFileUploadActivity) : (Boolean) -> Unit {

    override fun invoke(granted: Boolean) {
        if (granted) {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.type = "*/*"
            // CATEGORY_OPENABLE limits the picker to files that can be opened as a stream.
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            activity.startActivityForResult(intent, 1000)
        }
    }
}
