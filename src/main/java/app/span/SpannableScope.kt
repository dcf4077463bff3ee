package app.span

/**
 * 富文本的拼接：依次加入文字，每段可带自己的样式
 */
interface SpannableScope {

    /**
     * 加入一段文字；[span] 为空时不带样式
     */
    fun addText(text: String, span: (SpanScope.() -> Unit)?)
}
