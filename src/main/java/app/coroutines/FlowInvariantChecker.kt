/*
 * Checks, element by element, that a context matches the flow's collecting context, counting the
 * matches. A Job is followed up through child coroutines until it reaches the collector's job, and
 * any other job throws; any other element returns Int.MIN_VALUE when it is not the same instance.
 */
package app.coroutines

import app.coroutines.core.Job
import app.coroutines.internal.ChildCoroutine
import kotlin.coroutines.CoroutineContext

internal class FlowInvariantChecker(val flow: Flow<*>) : Function2<Int, CoroutineContext.Element, Int> {
    override fun invoke(count: Int, element: CoroutineContext.Element): Int {
        val key: CoroutineContext.Key<*> = element.key
        val collectElement: CoroutineContext.Element? = flow.context[key]
        // Jobs need not be the same instance, since an emission can run in a child coroutine of
        // the collector.
        if (key === Job) {
            val originJob: Job? = collectElement as Job?
            var emissionParentJob: Job? = element as Job
            // Walks up through child coroutines until the collector's job or a plain job is reached.
            while (true) {
                if (emissionParentJob == null) {
                    emissionParentJob = null
                } else {
                    if (emissionParentJob === originJob || emissionParentJob !is ChildCoroutine) {
                        break
                    }
                    emissionParentJob = (emissionParentJob as ChildCoroutine).childHandle()?.parent
                    continue
                }
                break
            }
            // When both are null, neither side has a job, so the count is left unchanged.
            if (emissionParentJob === originJob) {
                return if (originJob != null) count + 1 else count
            }
            error("Flow invariant is violated:\n" +
                    "\t\tEmission from another coroutine is detected.\n" +
                    "\t\tChild of " + emissionParentJob + ", expected child of " + originJob + ".\n" +
                    "\t\tFlowCollector is not thread-safe and concurrent emissions are prohibited.\n" +
                    "\t\tTo mitigate this restriction please use 'channelFlow' builder instead of 'flow'")
        }
        // Non-job elements must be the identical instance; otherwise Int.MIN_VALUE is returned
        // instead of a count.
        return if (element !== collectElement) {
            Int.MIN_VALUE
        } else count + 1
    }
}
