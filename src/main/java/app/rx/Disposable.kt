package app.rx

/** The same class as [io.reactivex.disposables.Disposable]. */
typealias Disposable = io.reactivex.disposables.Disposable
