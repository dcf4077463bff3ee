/*
 * Builds one initial per character: a Chinese character becomes the first letter of its first
 * lowercase, toneless pinyin reading, and any other character is copied unchanged.
 */
package pinyin

import net.sourceforge.pinyin4j.PinyinHelper
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType

/**
 * 拼音
 */
object PinyinUtils {

    private val format = HanyuPinyinOutputFormat().apply {
        caseType = HanyuPinyinCaseType.LOWERCASE
        toneType = HanyuPinyinToneType.WITHOUT_TONE
    }

    /**
     * 每个汉字拼音的首字母，其他字符原样保留，如 "王小明" 为 "wxm"
     */
    @JvmStatic
    fun getFirstSpell(text: String): String {
        val sb = StringBuilder()
        for (ch in text) {
            val pinyin = PinyinHelper.toHanyuPinyinStringArray(ch, format)
            // pinyin4j gives no readings for non-Chinese characters, so those characters are kept
            // as they are; for example, "A王1" becomes "Aw1".
            sb.append(if (pinyin.isNullOrEmpty()) ch else pinyin[0][0])
        }
        return sb.toString()
    }
}
