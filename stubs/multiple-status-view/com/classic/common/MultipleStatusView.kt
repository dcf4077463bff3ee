// Stand-in for MultipleStatusView (com.classic.common, not served by any registry reachable here): a content/status switcher.
package com.classic.common

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * A FrameLayout that shows either its own children (the content) or one of four status views it
 * builds itself: loading, empty, error and no network. A tap on the error or no-network view calls
 * the retry listener.
 */
class MultipleStatusView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    private var retryListener: OnClickListener? = null
    private var loadingView: View? = null
    private var emptyView: TextView? = null
    private var errorView: TextView? = null
    private var noNetworkView: TextView? = null
    private var emptyText = "暂无数据"

    /** Which view is shown: one of the STATUS_ constants. */
    var viewStatus = STATUS_CONTENT
        private set

    /** Called when the error or no-network view is tapped. */
    fun setOnRetryClickListener(listener: OnClickListener?) {
        retryListener = listener
    }

    /** Text of the empty view. */
    fun setEmptyContent(text: String) {
        emptyText = text
        emptyView?.text = text
    }

    fun showContent() {
        viewStatus = STATUS_CONTENT
        show(null)
    }

    fun showLoading() {
        viewStatus = STATUS_LOADING
        show(loadingView ?: ProgressBar(context).also { loadingView = add(it) })
    }

    fun showEmpty() {
        viewStatus = STATUS_EMPTY
        show(emptyView ?: textView(emptyText, false).also { emptyView = it })
    }

    fun showError() {
        viewStatus = STATUS_ERROR
        show(errorView ?: textView("加载失败，点击重试", true).also { errorView = it })
    }

    fun showNoNetwork() {
        viewStatus = STATUS_NO_NETWORK
        show(noNetworkView ?: textView("网络异常，点击重试", true).also { noNetworkView = it })
    }

    private fun textView(text: String, retry: Boolean): TextView {
        val view = TextView(context)
        view.text = text
        view.gravity = Gravity.CENTER
        if (retry) view.setOnClickListener { retryListener?.onClick(it) }
        return add(view)
    }

    private fun <T : View> add(view: T): T {
        addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER))
        return view
    }

    /** Shows [status] alone, or the content children when it is null. */
    private fun show(status: View?) {
        val statusViews = listOf(loadingView, emptyView, errorView, noNetworkView)
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val visible = if (child in statusViews) child === status else status == null
            child.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    companion object {
        const val STATUS_CONTENT = 0x00
        const val STATUS_LOADING = 0x01
        const val STATUS_EMPTY = 0x02
        const val STATUS_ERROR = 0x03
        const val STATUS_NO_NETWORK = 0x04
    }
}
