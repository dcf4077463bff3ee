/*
 * Multi-type adapter base in which subclasses supply the view type for each position and a list of
 * type/layout pairs, and construction wires both into the library's delegate.
 */
package com.telriro.teacher.base.adapter

import app.multitype.MultiTypeDelegate
import com.chad.library.adapter.base.BaseDelegateMultiAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

abstract class MyBaseDelegateMultiAdapter<T, VH : BaseViewHolder>(
    list: MutableList<T>? = null
) : BaseDelegateMultiAdapter<T, VH>(
    list
) {
    init {
        this.setMultiTypeDelegate(object : MultiTypeDelegate<T>() {
            override fun getItemType(data: List<T>, position: Int): Int {
                return getViewTypeForPosition(data, position)
            }
        })
        // This runs in the base constructor, before subclass property initialisers run. Each
        // pair's first value becomes a key and its second the value in the delegate's layouts.
        var delegate = getMultiTypeDelegate() as MultiTypeDelegate<T>?
        getLayoutPairs().forEach {
            delegate?.layouts?.put(it.first,it.second)
        }
    }

    abstract fun getViewTypeForPosition(data:List<T>,position: Int):Int

    abstract fun getLayoutPairs():List<Pair<Int,Int>>
}
