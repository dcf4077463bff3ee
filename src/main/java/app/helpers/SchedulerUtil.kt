package app.helpers

import x8.e_2
import x8.k_2

object SchedulerUtil {
    // Subscribes on the io scheduler and observes on the main thread;
    // message only describes the result in the caller's null check.
    @JvmStatic
    fun <T> applySchedulers(upstream: e_2<T>, message: String): e_2<T> {
        // Schedulers are looked up on every call rather than stored in this object.
        val subscribeOnScheduler: k_2 = ia.a_2.b
        val observeOnScheduler: k_2 = z8.a_2.a()
        return  upstream
            .i(subscribeOnScheduler)
            .e(observeOnScheduler)
    }
}
