package app.helpers

import io.reactivex.Observable

/**
 * Extension forms of [SchedulerUtil.applySchedulers]: work on the io scheduler, results on the
 * main thread.
 */

/** message only describes the call, as in [SchedulerUtil.applySchedulers]. */
fun <T> Observable<T>.applySchedulers(message: String): Observable<T> = SchedulerUtil.applySchedulers(this, message)

/** The same as [applySchedulers] without a message. */
fun <T> Observable<T>.applyIoUiPick(): Observable<T> = SchedulerUtil.applySchedulers(this, "")
