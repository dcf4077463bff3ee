package media

import android.net.Uri
import java.io.File

/**
 * 选取结果（content:// 或 file:// Uri）到文件
 */
object UriUtils {

    /** The file behind uri (a content Uri is copied into the app's cache); null when it cannot be had. */
    @JvmStatic
    fun getFile(uri: Uri): File? = com.blankj.utilcode.util.UriUtils.uri2File(uri)
}
