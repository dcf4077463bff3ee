package adapter

import android.view.ViewGroup
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * describe:
 * 重新定义holder就不用每次转换了
 */

abstract class BaseItemAdapter<T, VH : BaseViewHolder> {
    /**
     * These lists are created on first access without synchronization, so use them from one thread
     * only.
     */
    @JvmField
    val lazyItemsA = kotlin.lazy(LazyThreadSafetyMode.NONE) { ArrayList<T>() }
    @JvmField
    val lazyItemsB = kotlin.lazy(LazyThreadSafetyMode.NONE) { ArrayList<T>() }
    /**
     * Implement this method and use the helper to adapt the view to the given item.
     *
     * @param helper A fully initialized helper.
     * @param item   The item that needs to be displayed.
     */
    abstract fun bindViewHolder(helper: VH, item: T)

    abstract fun createViewHolder(parent: ViewGroup?, viewType: Int): VH
}
