package app.helpers

import io.reactivex.Observable as e_2
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object SchedulerUtil {
    // Subscribes on the io scheduler and observes on the main thread;
    // message only describes the result in the caller's null check.
    @JvmStatic
    fun <T> applySchedulers(upstream: e_2<T>, message: String = ""): e_2<T> {
        // Schedulers are looked up on every call rather than stored in this object.
        val subscribeOnScheduler: Scheduler = Schedulers.io()
        val observeOnScheduler: Scheduler = AndroidSchedulers.mainThread()
        return  upstream
            .subscribeOn(subscribeOnScheduler)
            .observeOn(observeOnScheduler)
    }

    /**
     * 同 [applySchedulers]，供 compose 使用
     */
    @JvmStatic
    fun <T> ioToMain(): io.reactivex.ObservableTransformer<T, T> =
        io.reactivex.ObservableTransformer { upstream -> applySchedulers(upstream, "") }

    /**
     * 同 [applySchedulers]：调用处以此名直接包装一个请求
     */
    @JvmStatic
    fun <T> ioToMain(upstream: e_2<T>, message: String): e_2<T> = applySchedulers(upstream, message)
}
