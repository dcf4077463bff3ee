/*
 * Runs background tasks on one shared pool of 1 to 3 threads, created on first use.
 */
package app.export

import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.Executors
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

object TaskExecutor {
    @JvmField
    val workerPool = WorkerPool(1, 3, 5000L)

    class WorkerPool(corePoolSize: Int, maxPoolSize: Int, keepAliveTime: Long) {
        private val core: Int
        private val max: Int
        private val liveTime: Long
        var poolExecutor: ThreadPoolExecutor? = null

        @Synchronized
        fun execute(runnable: Runnable?) {
            var poolExecutor = poolExecutor
            // The pool is created lazily and rebuilt if it was shut down; @Synchronized keeps
            // concurrent callers from building two pools.
            if (poolExecutor == null || poolExecutor.isShutdown) {
                // Up to 6 tasks fit at once, 3 running and 3 queued, and any further task is
                // silently discarded. Extra idle threads exit after liveTime ms.
                poolExecutor = ThreadPoolExecutor(
                    core, max,
                    liveTime,
                    TimeUnit.MILLISECONDS,
                    ArrayBlockingQueue(3),
                    Executors.defaultThreadFactory(),
                    ThreadPoolExecutor.DiscardPolicy()
                )
                this.poolExecutor = poolExecutor
            }
            poolExecutor?.execute(runnable)
        }

        init {
            core = corePoolSize
            max = maxPoolSize
            liveTime = keepAliveTime
        }
    }
}
