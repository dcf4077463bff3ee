/*
 * Context element carrying a throwable, found in a context by its companion key ExceptionKey.
 */
package app.coroutines

import kotlin.coroutines.CoroutineContext
import kotlin.jvm.JvmField

internal class ExceptionElement(@JvmField val cause: Throwable) : CoroutineContext.Element {
    companion object ExceptionKey : CoroutineContext.Key<ExceptionElement>

    override val key: CoroutineContext.Key<*>
        get() = ExceptionKey
}
