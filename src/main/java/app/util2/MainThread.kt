/*
 * Holds the main-looper handler and the main thread, which the posting helpers share.
 */
package app.util2

import android.os.Handler
import android.os.Looper

internal object MainThread {

    @JvmField
    val mainHandler = Handler(Looper.getMainLooper())

    @JvmField
    val mainThread: Thread = Looper.getMainLooper().thread


}
