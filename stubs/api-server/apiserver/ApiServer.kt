// Stand-in for the app's API server (not to be had here): a small working replacement on 127.0.0.1
// with in-memory data. Requests are the app's signed forms (fields "json", AES-encrypted with the
// key of the cheung.aescheck setting, and "sign"); replies are plain JSON {"code", "msg", "data"}.
package apiserver

import cheung.aescheck.Check
import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import com.google.gson.reflect.TypeToken
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * The server. Each endpoint is one small handler, registered under its path below "/api/"
 * (e.g. "orzTeacher/login"); [SessionEndpoints] registers the session area.
 */
class ApiServer(val store: ApiStore = ApiStore()) {

    /** One endpoint: reads the decrypted request fields and answers. */
    fun interface Endpoint {
        fun handle(request: Map<String, Any?>): Reply
    }

    private val endpoints = HashMap<String, Endpoint>()
    private val gson = GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).serializeNulls().create()
    private var server: HttpServer? = null

    init {
        SessionEndpoints.register(this)
        ProfileEndpoints.register(this)
        PaperEndpoints.register(this)
        AccountEndpoints.register(this)
        EduEndpoints.register(this)
        GroupEndpoints.register(this)
        ClassEndpoints.register(this)
        ClassRecordEndpoints.register(this)
        AnalyzeEndpoints.register(this)
        VocabularyEndpoints.register(this)
    }

    /** Adds (or replaces) the endpoint at [path]. */
    fun register(path: String, endpoint: Endpoint) {
        endpoints[path] = endpoint
    }

    /**
     * Starts on a free port of 127.0.0.1 and returns the server's address ("http://127.0.0.1:port"),
     * the value for the app's host setting (app.rx.ApiHosts).
     */
    fun start(): String {
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        http.createContext("/api/") { exchange -> answer(exchange) }
        http.createContext("/") { exchange -> serveMedia(exchange) }
        http.start()
        server = http
        return "http://127.0.0.1:${http.address.port}"
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    /** When set, the JSON answer goes out as this makes it (the app reads one that doesn't start with "{" as encrypted). */
    var encodeReply: ((String) -> String)? = null

    private fun answer(exchange: HttpExchange) {
        val path = exchange.requestURI.path.removePrefix("/api/")
        val endpoint = endpoints[path]
        val reply = if (endpoint == null) {
            Reply.fail("0404", "接口不存在: $path")
        } else {
            val form = parseForm(String(exchange.requestBody.readBytes(), Charsets.UTF_8))
            val json = decrypt(form["json"].orEmpty())
            if (json == null || sign(json) != form["sign"]) {
                Reply.fail("0002", "签名错误")
            } else {
                val request: Map<String, Any?> = gson.fromJson(json, object : TypeToken<Map<String, Any?>>() {}.type)
                endpoint.handle(request)
            }
        }
        val file = reply.file
        if (file != null) {
            exchange.responseHeaders.add("Content-Type", "application/octet-stream")
            exchange.sendResponseHeaders(200, file.size.toLong())
            exchange.responseBody.use { it.write(file) }
            return
        }
        val json = gson.toJson(mapOf("code" to reply.code, "msg" to reply.msg, "data" to reply.data) + reply.fields)
        val body = (encodeReply?.invoke(json) ?: json).toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json;charset=UTF-8")
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    /** The file server: a GET of a path in [ApiStore.media] answers its content, any other path 404. */
    private fun serveMedia(exchange: HttpExchange) {
        val content = store.media[exchange.requestURI.path]
        if (content == null) {
            exchange.sendResponseHeaders(404, -1)
        } else {
            exchange.sendResponseHeaders(200, content.size.toLong())
            exchange.responseBody.use { it.write(content) }
        }
        exchange.close()
    }

    private fun parseForm(body: String): Map<String, String> = body.split('&').filter { it.contains('=') }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
    }

    /** AES/ECB with PKCS#7 padding (PKCS5Padding in the JDK's naming), key from the Check setting. */
    private fun decrypt(base64: String): String? = try {
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(Check.getKey().toByteArray(), "AES"))
        String(cipher.doFinal(Base64.getDecoder().decode(base64)), Charsets.UTF_8)
    } catch (e: Exception) {
        null
    }

    /** The signature the app sends: MD5 (lower-case hex) of the JSON followed by the key. */
    private fun sign(json: String): String =
        MessageDigest.getInstance("MD5").digest((json + Check.getKey()).toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
}

/**
 * An answer: code "0000" is success; [data] is an object or a list, or null. [fields] go beside
 * code, msg and data, where the app reads them when data is a list.
 */
class Reply(
    val code: String, val msg: String, val data: Any?, val fields: Map<String, Any?> = emptyMap(),
    /** Content sent as it is (a file) in place of the JSON answer. */
    val file: ByteArray? = null,
) {
    companion object {
        fun file(bytes: ByteArray) = Reply("0000", "成功", null, file = bytes)
        fun ok(data: Any? = null, msg: String = "成功") = Reply("0000", msg, data)
        fun fail(code: String, msg: String) = Reply(code, msg, null)
    }
}
