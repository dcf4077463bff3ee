package rx

/** The same class as [io.reactivex.Observable]. */
typealias Observable<T> = io.reactivex.Observable<T>
