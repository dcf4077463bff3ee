/*
 * Sends one JSON log text and reports success as a boolean.
 */
package upload

/**
 * 上传一份日志（JSON 文本），返回是否成功
 */
interface LogUploader {
    fun upload(json: String): Boolean
}
