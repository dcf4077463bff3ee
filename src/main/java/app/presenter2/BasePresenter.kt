/*
 * A base presenter holding an optional view and a CompositeDisposable for subscriptions;
 * attachView sets the view, checkViewAttached throws NotAttachedException while it is null, and
 * detachView undoes both.
 */
package app.presenter2

import app.rx.Disposable
import io.reactivex.disposables.CompositeDisposable

open class BasePresenter<T : BaseView> {
    var view: T? = null
    var disposables: CompositeDisposable = CompositeDisposable()

    fun addSubscription(disposable: Disposable) {
        this.disposables.add(disposable)
    }

    open fun attachView(mRootView: T) {
        this.view = mRootView
    }

    fun checkViewAttached() {
        if (this.view == null) {
            throw NotAttachedException()
        }
    }

    /**
     * The view is cleared first, then every collected disposable is disposed.
     */
    open fun detachView() {
        this.view = null
        if (!this.disposables.isDisposed()) {
            // clear() keeps the container usable, so subscriptions added after a later attachView
            // are still collected.
            this.disposables.clear()
        }
    }


    class NotAttachedException : RuntimeException("Please call IPresenter.attachView(IBaseView) before requesting data to the IPresenter") {

    }
}
