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
 * (e.g. "orzTeacher/login"); [SessionEndpoints] registers the session area. Raw endpoints answer
 * the exchange themselves; a raw path ending in "/" takes every path below it, "/api/" or not
 * (e.g. "files/" serves the uploaded files).
 */
class ApiServer(val store: ApiStore = ApiStore()) {

    /** One endpoint: reads the decrypted request fields and answers. */
    fun interface Endpoint {
        fun handle(request: Map<String, Any?>): Reply
    }

    /** An endpoint that reads the request and answers it itself (file uploads and downloads). */
    fun interface RawEndpoint {
        fun handle(exchange: HttpExchange)
    }

    private val endpoints = HashMap<String, Endpoint>()
    private val rawEndpoints = HashMap<String, RawEndpoint>()

    /** The server's address once started ("http://127.0.0.1:port"), for URLs that point back at it. */
    var address: String = ""
        private set
    private val gson = GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).serializeNulls().create()
    private var server: HttpServer? = null

    init {
        SessionEndpoints.register(this)
        ClassRecordEndpoints.register(this)
    }

    /** Adds (or replaces) the endpoint at [path] that answers the exchange itself. */
    fun registerRaw(path: String, endpoint: RawEndpoint) {
        rawEndpoints[path] = endpoint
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
        http.createContext("/") { exchange -> answer(exchange) }
        http.start()
        server = http
        address = "http://127.0.0.1:${http.address.port}"
        return address
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun answer(exchange: HttpExchange) {
        val path = exchange.requestURI.path.removePrefix("/").removePrefix("api/")
        val raw = rawEndpoints[path] ?: rawEndpoints.entries.firstOrNull { it.key.endsWith("/") && path.startsWith(it.key) }?.value
        if (raw != null) {
            raw.handle(exchange)
            return
        }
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
        val body = gson.toJson(mapOf("code" to reply.code, "msg" to reply.msg, "data" to reply.data) + reply.extra).toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json;charset=UTF-8")
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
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

/** An answer: code "0000" is success; [data] is an object or a list, or null; a [file] is sent as it is. */
class Reply(val code: String, val msg: String, val data: Any?, val file: ByteArray? = null) {
    /** Fields sent beside code, msg and data (e.g. a list's "total"). */
    var extra: Map<String, Any?> = emptyMap()

    companion object {
        fun file(bytes: ByteArray) = Reply("0000", "成功", null, bytes)
        fun ok(data: Any? = null, msg: String = "成功") = Reply("0000", msg, data)
        fun fail(code: String, msg: String) = Reply(code, msg, null)
    }
}
