/*
 * Compression filter for Luban: null or empty paths are skipped, and the GIF check ignores case.
 */
package callback

import top.zibin.luban.CompressionPredicate

/**
 * 选中的相片哪些要压缩：除 GIF 外都压缩（GIF 压缩后会失去动画）
 */
object PhotoCompressPredicate : CompressionPredicate {
    override fun apply(path: String?): Boolean =
        !path.isNullOrEmpty() && !path.lowercase().endsWith(".gif")
}
