/*
 * A single touch listener with two modes chosen by the constructor. Built with a
 * GroupMemberSelectActivity, it clears focus from the search input and hides the keyboard,
 * returning false so the touch still reaches the view. Built with link info, it finds the image
 * link whose vertical band contains the touch and opens its URL in the image viewer on ACTION_UP.
 */
package app.chat.callback2

import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.telriro.teacher.R
import com.telriro.teacher.ui.txIM.activity.GroupMemberSelectActivity
import com.telriro.teacher.view.customView.HtmlTextView2
import imageviewer.ImageViewerLauncher

class ViewTouchHandler : View.OnTouchListener {
    /**
     * This is null in activity mode, and selectActivity is null in link mode. onTouch branches on
     * selectActivity alone.
     */
    private val links: MutableList<HtmlTextView2.LinkInfo>?
    constructor(activity: GroupMemberSelectActivity) {
        this.selectActivity = activity
        this.links = null
    }
    constructor(links: MutableList<HtmlTextView2.LinkInfo>) {
        this.selectActivity = null
        this.links = links
    }

    override fun onTouch(view:View, event: MotionEvent): Boolean {
        if (this.selectActivity != null) {
            val activity = this.selectActivity
            val inputMethodManager = activity
                    .getSystemService("input_method") as InputMethodManager
            // The keyboard is hidden only while the input method is active. Focus is cleared
            // first, so the field does not keep focus after the keyboard closes.
            if (inputMethodManager.isActive) {
                activity.findViewById<EditText?>(R.id.edt_search_input)!!.clearFocus()
                inputMethodManager.hideSoftInputFromWindow(activity
                        .findViewById<EditText?>(R.id.edt_search_input)!!.windowToken, 0)
            }
            return false
        } else {
            // The touch's y is tested against each link's band from offset to offset plus drawable
            // height, both ends included. For example, offset 100 and height 50 hits for y from
            // 100 to 150.
            val y = event.y.toInt()
            var result = false
            for (linkInfo in this.links!!) {
                val vOffset2 = linkInfo.offset
                if (y >= vOffset2 && y <= linkInfo.drawable.bounds.height() + vOffset2) {
                    // Only ACTION_UP consumes the event and stops at the first matching link. DOWN
                    // and MOVE inside a band keep scanning and still return false.
                    if (event.action == MotionEvent.ACTION_UP) {
                        ImageViewerLauncher.openViewer(
                            view.context, linkInfo.url,
                            "", view, false
                        )
                        result = true
                        break
                    }
                }
            }
            return result
        }
    }
    private val selectActivity: GroupMemberSelectActivity?
}
