/*
 * Abstract RecyclerView holder built either from a ready view, which must be non-null, or from a
 * layout id inflated against the parent without attaching it.
 */
package com.telriro.teacher.base.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

abstract class BaseViewHolder : RecyclerView.ViewHolder {
    constructor(view: View?) : super(view!!)

    constructor(parent: ViewGroup, @LayoutRes layoutId: Int) : super(
        LayoutInflater.from(parent.context).inflate(
            layoutId,
            parent,
            false
        )
    )
}
