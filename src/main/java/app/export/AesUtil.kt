/*
 * Encrypts a string with AES in ECB mode and PKCS7 padding through the BC provider. The key is
 * fetched once from Check, and the ciphertext comes back as single-line Base64.
 */
package app.export

import android.annotation.SuppressLint
import android.util.Base64
import cheung.aescheck.Check
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * 描述：AES 加密工具类
 */

@SuppressLint("GetInstance")
object AesUtil {

    /**
     * Fetched on first access and reused by every later call.
     */
    val key by lazy { Check.getKey() }

    /**
     * AES 加密
     * @param content       加密内容
     */
    @SuppressLint("GetInstance")
    @JvmStatic
    fun encrypt(content: String?): String {
        var byteContent: ByteArray? = null
        try {
            // Any failure is caught below and gives an empty result. One such failure is a key
            // that is not 16, 24 or 32 bytes long.
            val cipher = Cipher.getInstance("AES/ECB/PKCS7Padding", "BC")
            byteContent = cipher.run {
                val spec = SecretKeySpec(key.toByteArray(), "AES")
                init(Cipher.ENCRYPT_MODE, spec)
                doFinal(content?.toByteArray(charset("UTF-8")))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return Base64.encode(byteContent ?: return "", Base64.NO_WRAP).toString(charset("UTF-8")).replace("(\\r\\n|\\r|\\n|\\n\\r)".toRegex(), "")
    }
}
