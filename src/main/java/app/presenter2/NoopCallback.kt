/*
 * Supplies listeners that implement both TbsReaderView.ReaderCallback and ItemClickListener and
 * ignore every call. The constructor argument is never stored, so DEFAULT and ALTERNATE behave
 * identically.
 */
package app.presenter2

import com.tencent.smtt.sdk.TbsReaderView
import com.chad.library.adapter.base.BaseQuickAdapter
import android.view.View
import listener.ItemClickListener

class NoopCallback(kind: Int) : TbsReaderView.ReaderCallback, ItemClickListener {

    /**
     * ReaderCallback, does nothing
     */
    override fun onCallBackAction(arg0: Int?, arg1: Any?, arg2: Any?) {
    }

    /**
     * ItemClickListener, does nothing
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
    }
    companion object {
        @JvmField
        val DEFAULT = NoopCallback(0)
        @JvmField
        val ALTERNATE = NoopCallback(1)
    }
}
