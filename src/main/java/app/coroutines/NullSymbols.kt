/*
 * Holds one shared Symbol named NULL, exposed as a static field.
 */
package app.coroutines

import app.coroutines.internal.Symbol
import kotlin.jvm.JvmField

internal object NullSymbols {
    @JvmField
    val NULL: Symbol = Symbol("NULL")
}
