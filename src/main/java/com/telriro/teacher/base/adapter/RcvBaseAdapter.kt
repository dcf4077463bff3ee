/*
 * Base RecyclerView adapter that passes item binding and holder creation to subclasses, with
 * reserved view-type codes for header, footer and empty slots. getItemCount returns 0 here, so a
 * subclass must override it for any row to appear.
 */
package com.telriro.teacher.base.adapter

import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

abstract class RcvBaseAdapter<T> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        /**
         * Any view type equal to one of these codes is routed to the special branches and never
         * reaches createItemViewHolder, so subclass item types must use other values.
         */
        private const val HEADER = 111
        private const val FOOTER = 222
        private const val EMPTY = 333
    }

    override fun getItemViewType(position: Int): Int {
        return super.getItemViewType(position)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Because of this cast, every holder created by createItemViewHolder must extend this
        // package's BaseViewHolder.
        bindItemView(holder as BaseViewHolder, position)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return when (viewType) {
            HEADER -> return HeaderViewHolder(null)
            FOOTER -> return HeaderViewHolder(null)
            EMPTY -> return HeaderViewHolder(parent, 0)
            else -> return createItemViewHolder(parent, viewType)
        }
    }

    abstract fun bindItemView(holder: BaseViewHolder, position: Int)

    abstract fun createItemViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder

    override fun getItemCount(): Int {
       return 0
    }

    /**With header view type*/
    class HeaderViewHolder : BaseViewHolder {
        constructor(view: View?) : super(view)
        constructor(parent: ViewGroup?, @LayoutRes layoutId: Int) : super(parent!!, layoutId)
    }
}
