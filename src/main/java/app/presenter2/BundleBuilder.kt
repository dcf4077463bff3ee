package app.presenter2

import android.os.Bundle

/**
 * 构建 Fragment / Activity 参数的 Bundle
 */
object BundleBuilder {

    /** A Bundle holding the two string arguments [v1] under [k1] and [v2] under [k2]. */
    @JvmStatic
    fun of(k1: String, v1: String?, k2: String, v2: String?): Bundle = Bundle().apply {
        putString(k1, v1)
        putString(k2, v2)
    }
}
