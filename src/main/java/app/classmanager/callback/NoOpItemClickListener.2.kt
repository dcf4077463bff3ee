package app.classmanager.callback

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener

/**
 * Stands in where a click listener is required but taps should do nothing.
 */
internal object NoOpItemClickListener : OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // 点击 item 不处理
    }

    /** The shared instance, as some screens name it. */
    val instance: NoOpItemClickListener
        get() = this
}
