package upload

/**
 * [LogUploader] that hands each log to the sender it was made with, which returns whether the
 * log reached the server.
 */
class LogUploaderImpl(private val sender: (String) -> Boolean) : LogUploader {
    override fun upload(json: String): Boolean = sender(json)
}
