package app.util2

import android.view.View
import request.RequestParams

/**
 * Plain-call forms of view and response helpers, for callers that pass the receiver as the
 * first argument.
 */

/** The plain-call form of [View.setViewHeightChecked]. */
fun setViewHeightChecked(view: View, height: Int) = view.setViewHeightChecked(height)

/** The plain-call form of [View.setViewSize]. */
fun setViewSize(view: View, width: Int, height: Int) = view.setViewSize(width, height)

/** The call form of [View.isVisible]: whether the view is VISIBLE. */
fun View.isVisible(): Boolean = visibility == View.VISIBLE

/** The plain-call form of [RequestParams.getMapListByKey]. */
fun getMapListByKey(data: RequestParams, key: String) = data.getMapListByKey(key)

/**
 * The plain-call form of [RequestParams.getListByKey]: the whole list under key, as the list
 * type T (empty when there is none).
 */
@Suppress("UNCHECKED_CAST")
fun <T : List<*>> getListByKey(data: RequestParams, key: String): T = data.getListByKey<Any?>(key) as T

/** The plain-call form of [Map.getListValue] for a list of maps: the maps under key. */
fun getListValue(map: Map<*, *>, key: String): List<Map<String, Any?>> = map.getListValue(key)

/** The plain-call form of [Context.getColorCompat]. */
fun getColorCompat(context: android.content.Context, @androidx.annotation.ColorRes id: Int): Int = context.getColorCompat(id)
