package text

/**
 * 拼接显示文字：start 给出开头，返回的 StringBuilder 再 append 后 toString。
 */
object TextBuilder {

    fun start(text: String): StringBuilder = StringBuilder(text)
}
