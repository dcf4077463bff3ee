package app.coroutines

import app.coroutines.flow.FlowCollector
import kotlin.coroutines.Continuation

internal object EmitRefs {
    // Reference to emit that can be invoked with an explicit continuation.
    @Suppress("UNCHECKED_CAST")
    val emitFunction: Function3<FlowCollector<Any?>, Any?, Continuation<Unit>, Any?> =
        FlowCollector<Any?>::emit as Function3<FlowCollector<Any?>, Any?, Continuation<Unit>, Any?>
}
