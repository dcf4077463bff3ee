package com.telriro.teacher.testing

import android.os.Looper
import android.widget.TextView
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Delivers what the main thread has waiting (request results, posted work). */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/**
 * The text of the toast shown last, after what the main thread has waiting is delivered. The app's
 * toasts (utilcode's ToastUtils) draw their text in a view of their own, so it is read from that view.
 */
fun latestToast(): String? {
    idle()
    ShadowToast.getTextOfLatestToast()?.let { return it.toString() }
    val view = ShadowToast.getLatestToast()?.view ?: return null
    return (view as? TextView ?: view.findViewById(android.R.id.message))?.text?.toString()
}
