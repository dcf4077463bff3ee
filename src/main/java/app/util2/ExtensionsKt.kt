/*
 * Helpers for building signed, encrypted request forms and for reading loosely typed values out of
 * maps and request params. Further helpers highlight regex matches, refresh adapter rows, post
 * work to the main thread and show styled toasts. The readers coerce whatever is stored (lists,
 * arrays, JSON strings, numbers as text) into the requested type. They return a default value or
 * an empty list instead of throwing. The main-thread helpers share the single handler held by
 * MainThread.
 */
package app.util2

import android.content.res.Resources
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import app.dialog4.ColorResolver
import app.export.AesUtil
import app.export.SignUtils
import cheung.aescheck.Check
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.LogUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.telriro.teacher.base.MyApplication
import com.tencent.qcloud.tuicore.R
import okhttp3.FormBody
import request.JsonUtils
import request.RequestParams
import util.task.TaskRunnable
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

fun RequestParams.buildSignedForm(): FormBody {

    // The timestamp is added before serialization, so it is covered by both the signature and the
    // encryption.
    put("currentTime", System.currentTimeMillis())

    val formJson = toJson()
    LogUtils.d("" + formJson)
    val signParam: String = Check.getKey()

    // The signature is computed over the plain JSON, not the encrypted text.
    val sign: String = SignUtils.sign(formJson, signParam)

    // 以表单编码写入加密后的 json 与签名
    val encrypted = AesUtil.encrypt(formJson)
    // The form has two fields: json holds the encrypted payload and sign holds the signature.
    val args = FormBody.Builder().add("json", encrypted).add("sign", sign).build()
    return args
}

/** The plain-call form of [Number.dpToPx]. */
@JvmName("dpToPxOf")
fun dpToPx(value: Number): Int = value.dpToPx()

fun Number.dpToPx(): Int {
    // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives
    // 27.5+0.5, truncated to 28 px.
    return (this.toFloat() * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}

/**
 * 获取 Map 中 key 对应的值，转为 List
 */
fun <T : List<*>> Map<*, *>.getListValue(key: String): T {

    val v = this[key]

    // A List passes through unchanged and arrays and other collections are copied into lists. A
    // String is parsed as a JSON list, and anything else, including a missing key, gives an empty
    // list.
    val list: List<*> = when (v) {
        is List<*> -> v
        is Array<*> -> v.toList()
        is Collection<*> -> v.toMutableList()
        is String -> JsonUtils.parseList(v) ?: arrayListOf<Any?>()
        else -> arrayListOf<Any?>()
    }
    // The cast to T is unchecked, so the elements are never checked against the caller's expected
    // type.
    return list as T
}

/**
 * The plain-call form of [getValueOrDefault]; a null map or a null default gives the default.
 */
@Suppress("UNCHECKED_CAST")
@JvmName("getValueOrDefaultOf")
fun <T> getValueOrDefault(query: Map<*, *>?, key: String?, defaultValue: T): T =
    if (query == null || key == null || defaultValue == null) defaultValue else query.getValueOrDefault(key, defaultValue as Any) as T

/** The value under key as the type of def, as [getValueOrDefault]. */
fun <T : Any> Map<*, *>.safeGet(key: String, def: T): T = getValueOrDefault(key, def)

fun <T : Any> Map<*, *>.getValueOrDefault(key: String, def: T): T {

    try {

        if (def is String) {

            // Any stored value is returned as its string form. A missing or null value returns
            // def.
            return this[key]?.toString() as T? ?: def

        } else if (def is Int) {

            // Parsing through Float accepts decimal text: "3.7" becomes 3, and a stored Double 2.0
            // becomes 2.
            return this[key]?.let {

                (it.toString().toFloat()).toInt() as T
            } ?: def
        } else if (def is Long) {

            // Long is parsed directly, so "3.0" throws. The exception is caught below and def is
            // returned.
            return this[key]?.toString()?.toLong() as T? ?: def
        } else if (def is Boolean) {

            // toBoolean is true only for "true", ignoring case. Any other text gives false, not
            // def.
            return this[key]?.toString()?.toBoolean() as T? ?: def
        } else if (def is Float) {

            return this[key]?.toString()?.toFloat() as T? ?: def


        } else {

            // Other default types are compared by simple class name. A null or missing value
            // returns def.
            val vName = this[key]?.javaClass?.simpleName ?: return def

            val defName = def.javaClass.simpleName


            // When the class names match, the stored value is returned unchanged.
            if (vName == defName) return this[key] as T


            return this[key]?.let { v ->

                val vStr = v.toString()

                // If either side is a Boolean, the mismatch falls back to def instead of
                // converting.
                if (vName != "Boolean" && defName == "Boolean") {

                    def

                } else if (vName == "Boolean") {

                    def

                } else {

                    // The names are those of the boxed Java classes. A Double default parses the
                    // text, so a stored Int 5 gives 5.0. An unlisted name returns the raw value
                    // through an unchecked cast.
                    when (defName) {

                        "String" -> vStr as T
                        "Integer" -> vStr.toFloat().toInt() as T
                        "Float" -> vStr.toFloat() as T
                        "Boolean" -> vStr.toBoolean() as T
                        "Double" -> vStr.toDouble() as T

                        else -> this[key] as T
                    }
                }
            } ?: def
        }
    } catch (e: Exception) {

        // Any parse or cast failure above is logged and turned into def.
        LogUtils.e("getVException$e")

        return def
    }
}

/**
 *
 * @param color 关键词高亮部分颜色
 * @return 高亮后的文本
 */
fun String.highlightMatches(
    color: Int = Color.parseColor(""),
    regex: String?,
): SpannableString {

    val original = this

    val ss = SpannableString(original)

    // A null or blank pattern returns the text with no spans.
    if (regex.isNullOrBlank()) return ss

    try {

        // An invalid pattern throws PatternSyntaxException, which is caught below, so the text
        // comes back with no spans.
        val pattern =
            Pattern.compile(regex)

        val matcher = pattern.matcher(ss)

        while (matcher.find()) {

            val start = matcher.start()

            val end = matcher.end()

            ss.setSpan(
                ForegroundColorSpan(color), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    } catch (e: Exception) {

        e.printStackTrace()
    }
    return ss
}

/** The plain-call form of [refreshItem]. */
@JvmName("refreshItemOf")
fun refreshItem(adapter: BaseQuickAdapter<*, *>, position: Int) = adapter.refreshItem(position)

fun BaseQuickAdapter<*, *>.refreshItem(position: Int) {
    // Positions at or past the data size are ignored.
    if (position >= data.size) return
    val header: Int =
        if (hasHeaderLayout()) 1 else 0
    notifyItemChanged(position + header)
}

/**
 * 请求报文得到List
 */
/** The plain-call form of [RequestParams.getMapList]. */
@JvmName("getMapListOf")
fun getMapList(data: RequestParams) = data.getMapList()

/**
 * A null result or any exception gives a new empty list.
 */
fun RequestParams.getMapList(): MutableList<MutableMap<String, Any?>> = try {

    (toMapList() ?: ArrayList<MutableMap<String, Any?>>()) as MutableList<MutableMap<String, Any?>>
} catch (e: Exception) {

    ArrayList<MutableMap<String, Any?>>()
}

/**
 * 获取请求体Map结构中指定key对应的值,该值应为List
 */
fun RequestParams.getMapListByKey(key: String): MutableList<MutableMap<String, Any?>> {

    val mapList = ArrayList<MutableMap<String, Any?>>()
    // Only a List value is returned, as the same object. Anything else gives a new empty list.
    val `object` = getObject(key)
    if (`object` is List<*>) {

        try {

            return `object` as MutableList<MutableMap<String, Any?>>
        } catch (e: Exception) {

        }
    }
    return mapList
}

/**
 * 获取 key对应的value
 *
 * @param key
 */
inline fun <reified T> RequestParams.getListByKey(key: String): List<T?> {

    // Applies the same coercion as getListValue but reads from the params. The element types are
    // not checked.
    val v = getObject(key)

    return when (v) {
        is List<*> -> v as List<T>
        is Array<*> -> v.toList() as List<T>
        is Collection<*> -> v.toMutableList() as List<T>
        is String -> JsonUtils.parseList(v) as List<T>? ?: arrayListOf()
        else -> arrayListOf()
    }
}


/** The plain-call form of [putValue]. */
@JvmName("putValueOf")
fun putValue(map: Map<String, Any>, key: String, value: Any) = map.putValue(key, value)

/**
 * This requires the map to be a HashMap at runtime. Any other map makes the cast throw
 * ClassCastException.
 */
fun Map<String, Any>.putValue(key: String, value: Any) {

    (this as HashMap<String, Any>).put(key, value)
}

/** [putValue] for rows whose values may be null. */
@JvmName("putNullableValue")
fun Map<String, Any?>.putValue(key: String, value: Any?) {
    (this as MutableMap<String, Any?>)[key] = value
}

/** The plain-call form of [putValue]. */
@JvmName("putNullableValueOf")
fun putValue(map: Map<String, Any?>, key: String, value: Any?) = map.putValue(key, value)


fun postDelayed(
    delay: Long,
    timeUnit: TimeUnit = TimeUnit.MILLISECONDS,
    action: () -> Unit,
) {

    // The delay is converted to milliseconds, so 2 SECONDS posts after 2000 ms. The action always
    // runs on the main thread.
    MainThread.mainHandler.postDelayed(
        DeferredAction(action),
        timeUnit.toMillis(delay)
    )
}

/**
 * 切换至主线程执行任务
 */
fun runOnMain(action: () -> Unit) {

    // On the main thread the action runs at once, synchronously. From any other thread it is
    // queued and runs later.
    if (MainThread.mainThread == Thread.currentThread()) {

        action()
    } else {

        MainThread.mainHandler.post(TaskRunnable(action))
    }
}

/**
  * Toast底部通知
  */
 fun ToastUtils.showBottomToast(toastText:String){

     // Styles the receiver before showing. The bottom and center variants differ only in gravity.
     setBgColor(MyApplication.getAppContext().resources.getColor(R.color.colorPrimary))
     setTextColor(ColorResolver.getColor(R.color.white))
     setDurationIsLong(true)
     setGravity(Gravity.BOTTOM, 0, 0)
     show(toastText)

 }




/** The plain-call form of [ToastUtils.showCenterToast]. */
@JvmName("showCenterToastOf")
fun showCenterToast(toastUtils: ToastUtils, toastText: String) = toastUtils.showCenterToast(toastText)

fun ToastUtils.showCenterToast(toastText:String){
    setBgColor(MyApplication.getAppContext().resources.getColor(R.color.colorPrimary))
    setTextColor(ColorResolver.getColor(R.color.white))
    setDurationIsLong(true)
    setGravity(Gravity.CENTER, 0, 0)
    show(toastText)
}


    fun formatWithSuffix(count: Int, suffixStr: String): String {
        return String.format(Locale.CHINA, "", count, suffixStr)
    }

/** [highlightMatches] of the literal [keyword] (not a pattern); a blank keyword highlights nothing. */
fun String.highlightMatches(keyword: String?): SpannableString =
    highlightMatches(Color.parseColor("#FF8A00"), if (keyword.isNullOrBlank()) null else java.util.regex.Pattern.quote(keyword))
