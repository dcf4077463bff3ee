/*
 * Inflates an item layout using this group's layout params without attaching it, so an adapter can
 * attach the row later.
 */
package app.view.ext

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes

fun ViewGroup.inflateItem(
    @LayoutRes layoutResId: Int,
): View {
    val inflater: LayoutInflater = LayoutInflater.from(context)
    return inflater.inflate(layoutResId, this, false)
}
