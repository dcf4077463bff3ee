/*
 * Null-checks helper against the name in item and map against the name in key1. It then returns
 * the value getValueOrDefault finds for key2 in map1, or defaultValue.
 */
package app.holder

import app.util2.getValueOrDefault
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import kotlin.jvm.internal.Intrinsics

object ViewHolderUtils {
    @JvmStatic
    fun bindHolder(
        helper: BaseViewHolder?,
        item: String?,
        map: Map<*, *>?,
        key1: String?,
        map1: Map<*, *>?,
        key2: String?,
        defaultValue: String?,
    ): Any? {
        // The null checks report the parameter names passed in by the caller
        Intrinsics.checkNotNullParameter(helper, item)
        Intrinsics.checkNotNullParameter(map, key1)
        return getValueOrDefault(map1, key2, defaultValue)
    }
}
