/*
 * A Runnable that defers one of three jobs, chosen by the constructor used. It can run a lambda,
 * clear Glide's memory cache for a context, or report failure to an upload callback.
 */
package app.util2

import android.content.Context
import app.callback.UploadCallback
import com.bumptech.glide.Glide

internal class DeferredAction : Runnable {

    private val type: Int

    private val payload: Any

    /**
     * 构造延迟释放
     */
    constructor(context: Context) {

        type = 1

        payload = context
    }

    /**
     * 构造延迟任务
     */
    constructor(action: () -> Unit) {

        type = 0

        payload = action
    }

    constructor(action: UploadCallback) {

        type = 2

        payload = action
    }

    override fun run() {

        // type is fixed by the constructor, so each unchecked cast matches the payload stored
        // beside it.
        when (type) {

            0 -> (payload as () -> Unit).invoke()

            1 -> {

                val glide = Glide.get(payload as Context)

                glide.clearMemory()

            }

            2 -> (payload as UploadCallback).onFail()
        }
    }
}
