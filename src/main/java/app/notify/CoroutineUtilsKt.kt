package app.notify

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import oa.k1_2
import oa.v_2
import ta.q_2

// Runs the block with the coroutine as its continuation and completes the coroutine
// with the result, unless the block or the completion suspends.
fun <T, R> invokeAndComplete(q: q_2<T>, r: R, function: (R, Continuation<T>) -> Any?): Any? {
    return try {
        // A throw from the block is wrapped, not rethrown here, so it reaches q.L like a result.
        function.invoke(r, q)
    } catch (e:Throwable){
        v_2(e, false)
    }.let {
        if(it === COROUTINE_SUSPENDED){
            return COROUTINE_SUSPENDED
        }else
        q.L(it).let {
            if(it === k1_2.b){
                COROUTINE_SUSPENDED
            }else if(it is v_2){
                throw it.a
            }else{
                k1_2.a(it)
            }
        }
    }
}
