/*
 * Packs four unrelated roles into one class with two untyped slots, first and second, whose
 * meaning is set by the constructor's kind. Kind 0 holds envelope and body strings for toString
 * and toJsonObject. Kind 1 holds a log directory and uploader for cleanOldLogs. Kind 2 holds two
 * request maps for selectMap. Kind 3 holds a LineChart and a list for target, data and
 * refreshChart. Each method casts the slots to the types of its own kind, so calling it on another
 * kind throws ClassCastException.
 */
package logs

import android.text.TextUtils
import app.dialog6.AppLogger
import cache.CacheKey
import com.github.mikephil.charting.charts.LineChart
import com.blankj.utilcode.util.FileIOUtils
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import org.json.JSONObject
import request.RequestData
import upload.LogUploader
import upload.LogUploaderImpl

class LogFolder {
    @JvmField
    var first: Any?
    @JvmField
    var second: Any?
    @JvmField
    val kind: Int

    /**
     * 构造函数用于删除不需要的log
     */
    constructor(path: String, upload: LogUploader) {
        kind = 1
        first = File(path)
        second = upload
    }

    /**
     * 构造函数用于折线图
     */
    constructor(mLineChart: LineChart) {
        kind = 3
        first = mLineChart      //CHART
        second = ArrayList<Any>()
        // The chart's description is cleared as soon as the folder is built.
        mLineChart.description = null
    }

    // 构造函数用于保存两个映射表
    constructor() {
        kind = 2
        first = hashMapOf<CacheKey, RequestData<*>>()
        second = hashMapOf<CacheKey, RequestData<*>>()
    }

    /**
     * 构造函数用于记录数据
     *
     * @param string1 envelop
     * @param string2 body
     */
    constructor(string1: String, string2: String) {
        kind = 0
        first = string1
        second = string2
    }

    override fun toString(): String {
        return when (kind) {
            0 -> {
                String.format("<Letter envelop=%s body=%s>", first as String, second as String)
            }
            else -> super.toString()
        }
    }

    fun toJsonObject(): JSONObject? {
        // A null or empty body yields null. A body that is not valid JSON is logged through
        // AppLogger and also yields null.
        if (TextUtils.isEmpty(second as String?)) return null
        return try {
            JSONObject(second as String)
        } catch (e: Exception) {
            AppLogger.logError(e)
            null
        }
    }

    /**
     * 上传最近一个非当天的日志，然后删除旧日志
     */
    @Synchronized
    fun cleanOldLogs() {
        val folder = first as File? ?: return
        if (!folder.exists() || !folder.isDirectory || folder.list()!!.isEmpty()) return

        // The list is sorted by name, so with yyyyMMdd.log names the last entry is the newest
        // file.
        val logs = folder.list()!!.toMutableList().apply { sort() }
        var current = logs[logs.size - 1]
        // Example with 3 files where the newest is today's: current becomes index 1 and max
        // becomes 2. A successful upload deletes indices 0 and 1, and a failed one deletes only
        // index 0. If the newest is not today's, max stays 3 and a successful upload deletes all
        // three files.
        var max = logs.size
        if (current == "${SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().time)}.log") {
            // If only today's log exists, nothing is uploaded or deleted.
            if (logs.size < 2) return
            current = logs[logs.size - 2]
            max--
        }

        val content = FileIOUtils.readFile2String(File(folder.absolutePath, current))
        var json = ""
        try {
            // If building the payload throws, json stays "" and that empty string is still passed
            // to upload.
            json = JSONObject().apply {
                put("type", "id")
                put("error", content)
            }.toString()
        } catch (e: Exception) {
        }

        // 上传失败时保留刚才读取的日志
        if (!(second as LogUploaderImpl).upload(json)) {
            max--
        }
        for (index in 0 until max) {
            logs[index].also { File(folder, it).delete() }
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun selectMap(web: Boolean): Map<CacheKey, RequestData<*>> {
        // true selects the second map, and false selects the first.
        return (if (web) second else first) as Map<CacheKey, RequestData<*>>
    }

    /** The chart of a chart folder (kind 3). */
    val target: LineChart
        get() = first as LineChart

    /** The line data sets kept for the chart of a chart folder (kind 3). */
    val data: MutableList<*>
        get() = second as MutableList<*>

    /**
     * invalidate makes the chart redraw so changes to its data become visible.
     */
    fun refreshChart() {
        (first as LineChart).invalidate()
    }
}
