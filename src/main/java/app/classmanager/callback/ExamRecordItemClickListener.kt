package app.classmanager.callback

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener

/**
 * This object holds no state, so one shared instance can serve every exam record list.
 */
object ExamRecordItemClickListener : OnItemClickListener {

    // Clicks on exam record items are ignored
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
    }

    /** The shared instance, as some screens name it. */
    val INSTANCE: ExamRecordItemClickListener
        get() = this
}
