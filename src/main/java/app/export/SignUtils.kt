package app.export

import java.io.File
import java.security.MessageDigest

/**
 * 描述：签名与摘要工具类（MD5，小写十六进制）
 */
object SignUtils {

    /**
     * 报文签名：报文与密钥拼接后的摘要
     * @param json 报文
     * @param key  密钥
     */
    @JvmStatic
    fun sign(json: String, key: String): String = digest((json + key).toByteArray(Charsets.UTF_8))

    /**
     * 数据的摘要
     */
    @JvmStatic
    fun digest(bytes: ByteArray): String =
        MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }

    /**
     * 文件内容的摘要
     */
    @JvmStatic
    fun getFileMd5(file: File): String = digest(file.readBytes())
}
