package app.helpers

import io.reactivex.Observable

/** The extension form of [SchedulerUtil.applySchedulers]: subscribes on io, observes on the main thread. */
fun <T> Observable<T>.applySchedulers(message: String): Observable<T> = SchedulerUtil.applySchedulers(this, message)
