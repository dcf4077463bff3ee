/*
 * Turns a response body into RequestParams: text starting with "{" goes straight in as JSON, and
 * any other text is Base64-decoded, decrypted with AES/ECB under AesUtil.key and read as UTF-8.
 * Both paths log the final text before building the result.
 */
package app.rx

import android.util.Base64

import app.bean.RequestParams
import app.export.AesUtil
import app.util.LogFormatter

import com.blankj.utilcode.util.LogUtils

import okhttp3.ResponseBody

import java.io.IOException
import java.nio.charset.Charset

import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

import kotlin.text.Charsets

import retrofit2.Converter

class AesResponseConverter :Converter<ResponseBody, RequestParams> {
    @Throws(IOException::class)
    override fun convert(value: ResponseBody): RequestParams {
        // string() reads the whole body at once and closes it, so the body cannot be read a second
        // time.
        var src :String = value.string()
        var result :RequestParams
        // Only the first character decides, so a leading space before "{" sends plain JSON down
        // the decrypt path.
        if (src.startsWith("{")){
            LogUtils.d(LogFormatter.concat("",src))
            result = RequestParams(src)
        } else {
            var decryptedBase64encrtyptString: String? = null
            // A missing "BC" provider, a key that is not 16, 24 or 32 bytes long, bad Base64 or
            // bad padding all land in the catch and leave as IOException.
            try {
                val cipher = Cipher.getInstance("AES/ECB/PKCS7Padding", "BC")
                val keyBytes = AesUtil.key.toByteArray(Charsets.UTF_8)
                cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(keyBytes, "AES"))
                val decoded = cipher.doFinal(Base64.decode(src, Base64.NO_WRAP))
                decryptedBase64encrtyptString = String(decoded, Charset.forName("UTF-8"))
            } catch (e: Exception) {
                throw IOException(e)
            }
            LogUtils.d(LogFormatter.concat("",decryptedBase64encrtyptString))
            result = RequestParams(decryptedBase64encrtyptString)
        }
        return result
    }
}
