/*
 * Gathers standalone helpers: coroutine Job utilities that read the Job element of a
 * CoroutineContext, a parser that pulls a trade_token value out of a semicolon-separated result
 * string, and FragmentManager extensions that show confirmation dialogs under a tag. Every dialog
 * helper follows one pattern: a dialog of the same type already registered under the tag is
 * removed, then a fresh instance is created, given its callbacks and shown under that tag.
 * rethrowCritical rethrows VM, thread-death and linkage errors and returns normally for any other
 * Throwable. The file-level suppression is what lets the internal JobImpl be referenced here.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.dialog6

import android.content.Context
import android.text.TextUtils
import androidx.fragment.app.FragmentManager
import com.telriro.teacher.view.dialog.DoubleShowToastDialog
import com.telriro.teacher.view.dialog.SingleShowToastDialog
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.JobImpl

/**
 * Builds a CompletableJob directly from JobImpl, as a child of parent when one is given.
 */
public fun Job(parent: Job? = null): CompletableJob {
    return JobImpl(parent)
}

/**
 * Returns null for null or empty input, or when no token is found. Each ';' segment of the form
 * result={...} has its braces stripped and is split on '&'. Within a segment the first trade_token
 * entry wins, but a later result segment overwrites an earlier find. Example:
 * x;result={a=1&trade_token="abc"} strips to a=1&trade_token="abc". The quoted form matches, and
 * substring(13, length-1) yields abc. An unquoted trade_token=abc takes substring(12), which also
 * gives abc.
 */
public fun parseTradeToken(alipayResult: String?): String? {
    var tradeToken: String? = null
    if (!TextUtils.isEmpty(alipayResult)) {
        val parameters = alipayResult!!.split(";").toTypedArray()
        var i = 0
        val size = parameters.size
        while (i < size) {
            if (parameters[i].startsWith("result={") && parameters[i].endsWith("}")) {
                // 8 is the length of the prefix result={, and the closing brace is cut off the
                // end.
                val let = parameters[i].substring(8, parameters[i].length - 1)
                val params = let.split("&").toTypedArray()
                var j = 0
                val length = params.size
                while (j < length) {
                    if (params[j].startsWith("trade_token=\"") && params[j].endsWith("\"")) {
                        tradeToken = params[j].substring(13, params[j].length - 1)
                        break
                    }
                    if (params[j].startsWith("trade_token=")) {
                        tradeToken = params[j].substring(12)
                        break
                    }
                    j++
                }
            }
            i++
        }
    }

    return tradeToken
}

/**
 * Cancels [Job] of this context with an optional cancellation [cause].
 */
public fun cancelJob(context: CoroutineContext, cause: CancellationException? = null) {
    // Does nothing when the context carries no Job.
    context[Job]?.cancel(cause)
}

/**
 * Throws the cancellation exception of the [Job] in [context] if that job is no longer active.
 */
@OptIn(InternalCoroutinesApi::class)
public fun ensureActive(context: CoroutineContext) {
    val job = context[Job]
    // A context without a Job never throws here.
    if (job != null && !job.isActive) throw job.getCancellationException()
}

public fun CoroutineContext.requireJob(): Job {
    // error() raises an IllegalStateException whose message includes the context.
    return this[Job] ?: error("Current context doesn't contain Job in it: $this")
}

fun FragmentManager.showDoubleToast(
    tag: String?,
    content: String?,
    leftText: String?,
    rightText: String?,
    isCancelable: Boolean? = true,
    cancelCallback: (() -> Unit)?,
) {
    // Only a dialog of the same type under this tag is removed. commit() schedules the removal
    // rather than running it immediately.
    var fragment = findFragmentByTag(tag)
    if (fragment is DoubleShowToastDialog) {
        beginTransaction().remove(fragment).commit()
    }
    // A null isCancelable falls back to true. This overload always shows no title and no confirm
    // callback.
    fragment = DoubleShowToastDialog.createInstance(isCancelable ?: true, null, content, leftText, rightText)
    fragment.okCallback = null
    fragment.cancelCallback = cancelCallback
    fragment.show(this, tag)
}

fun FragmentManager.showDoubleToast(
    tag: String?,
    title: String?,
    content: String?,
    leftText: String?,
    rightText: String?,
    isCancelable: Boolean?,
    okCallback: (() -> Unit)?,
    cancelCallback: (() -> Unit)?
) {
    var fragment = findFragmentByTag(tag)
    if (fragment is DoubleShowToastDialog) {
        beginTransaction().remove(fragment).commit()
    }
    fragment = DoubleShowToastDialog.createInstance(isCancelable ?: true, title, content, leftText, rightText)
    fragment.okCallback = okCallback
    fragment.cancelCallback = cancelCallback
    fragment.show(this, tag)
}


/**
 * Unlike the double variant, isCancelable is non-null and passed straight through. A fragment of
 * another type under the same tag is left in place.
 */
fun FragmentManager.showSingleToast(
    tag: String?,
    title: String?,
    content: String?,
    leftText: String?,
    isCancelable: Boolean,
    okCallback: (() -> Unit)? = null,
) {
    var fragment = findFragmentByTag(tag)
    if (fragment is SingleShowToastDialog) {
        beginTransaction().remove(fragment).commit()
    }
    fragment = SingleShowToastDialog.createInstance(isCancelable, title, content, leftText)
    fragment.okCallback = okCallback
    fragment.show(this, tag)
}

fun FragmentManager.showSingleToastNoTitle(
    tag: String?,
    content: String?,
    leftText: String?,
    isCancelable: Boolean,
    okCallback: (() -> Unit)? = null,
) {
    showSingleToast(tag, null, content, leftText, isCancelable, okCallback)
}

// 一些异常覆盖情况处理

@PublishedApi
internal fun Throwable.rethrowCritical() {
    // Only these three error kinds propagate; any other Throwable makes the call return normally.
    if (this is VirtualMachineError) throw this
    if (this is ThreadDeath) throw this
    if (this is LinkageError) throw this
}
