package media

import android.net.Uri

/**
 * 选取的文件（Uri）对应的本地文件
 */
object UriUtils {

    /**
     * Uri 指向的文件；无法取得时为 null. The type is the library's (inferred from its call), so callers
     * may treat the file as nullable or not.
     */
    @JvmStatic
    fun getFile(uri: Uri) = com.blankj.utilcode.util.UriUtils.uri2File(uri)
}
