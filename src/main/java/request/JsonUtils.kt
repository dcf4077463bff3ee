/*
 * Converts between JSON text and plain Map and List trees with one shared Gson. Parsed objects and
 * arrays are rebuilt as LinkedHashMap and ArrayList at every level, and a parse failure returns
 * null instead of throwing.
 */
package request

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import com.google.gson.ToNumberStrategy
import com.google.gson.reflect.TypeToken

/**
 * JSON 与 Map、List 之间的转换。整数读作 Int（超出范围时为 Long），小数读作 Double。
 */
object JsonUtils {

    /**
     * Where Gson reads a number into an Object slot, it gives a Long for whole numbers and a
     * Double otherwise; a Long within Int range is narrowed, so 5 becomes Int 5, 3000000000 stays
     * a Long and 1.5 stays a Double.
     */
    private val numbers = ToNumberStrategy { reader ->
        val number = ToNumberPolicy.LONG_OR_DOUBLE.readNumber(reader)
        if (number is Long && number in Int.MIN_VALUE..Int.MAX_VALUE) number.toInt() else number
    }

    /**
     * serializeNulls keeps keys whose value is null, so {"a":null} is written back with "a"
     * instead of dropping it.
     */
    private val gson: Gson = GsonBuilder()
        .setObjectToNumberStrategy(numbers)
        .serializeNulls()
        .create()

    /** This converter, for callers that ask for the instance. */
    @JvmStatic
    fun instance(): JsonUtils = this

    /**
     * 转为 JSON 字符串
     */
    @JvmStatic
    fun toJson(any: Any?): String = gson.toJson(any)

    /**
     * 解析 JSON 数组，不是数组时返回 null
     */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun parseList(json: String?): MutableList<Any?>? = try {
        // Parsing a JSON object or malformed text makes Gson throw here, and the method returns
        // null; editable then copies every nested level into a fresh ArrayList or LinkedHashMap.
        editable(gson.fromJson<MutableList<Any?>>(json, object : TypeToken<ArrayList<Any?>>() {}.type)) as MutableList<Any?>?
    } catch (e: Exception) {
        null
    }

    /**
     * 解析 JSON 对象，不是对象时返回 null
     */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun parseMap(json: String?): MutableMap<String, Any?>? = try {
        editable(gson.fromJson<MutableMap<String, Any?>>(json, object : TypeToken<LinkedHashMap<String, Any?>>() {}.type)) as MutableMap<String, Any?>?
    } catch (e: Exception) {
        null
    }

    /**
     * 嵌套的对象与数组也转成 HashMap 与 ArrayList（调用方会把它们当作 HashMap 修改）
     */
    private fun editable(value: Any?): Any? = when (value) {
        is Map<*, *> -> value.entries.associateTo(LinkedHashMap<String, Any?>()) { it.key.toString() to editable(it.value) }
        is List<*> -> value.mapTo(ArrayList()) { editable(it) }
        else -> value
    }

    /**
     * 解析为指定类型
     */
    @JvmStatic
    fun <T> fromJson(json: String?, clazz: Class<T>): T? = try {
        gson.fromJson(json, clazz)
    } catch (e: Exception) {
        // Malformed text, or JSON that does not fit clazz, gives null instead of an exception.
        null
    }
}
