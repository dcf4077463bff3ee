package rx

/** The same class as [io.reactivex.Observable]. */
typealias Observable = io.reactivex.Observable
