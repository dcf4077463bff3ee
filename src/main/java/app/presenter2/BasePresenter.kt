package app.presenter2

import io.reactivex.disposables.Disposable
import app.rx.DisposableGroup
import app.rxutil.DisposableSet

/**
 * Holds the view from attachView until detachView and collects the disposables that detachView
 * releases.
 */
open class BasePresenter<T : BaseView> {
    var view: T? = null
    var disposables: DisposableGroup = DisposableGroup(0)

    fun addDisposable(disposable: Disposable) {
        this.disposables.add(disposable)
    }

    open fun attachView(mRootView: T) {
        this.view = mRootView
    }

    /**
     * Throws NotAttachedException before attachView or after detachView.
     */
    fun checkViewAttached() {
        if (this.view == null) {
            throw NotAttachedException()
        }
    }

    /**
     * The view is cleared first. Resources are taken and nulled under the lock so only one caller
     * gets them, and disposeAll runs outside the lock.
     */
    open fun detachView() {
        this.view = null
        if (!this.disposables.isDisposed()) {
            val disposableGroup = this.disposables
            if (!disposableGroup.disposed) {
                var group: DisposableSet? = null
                synchronized (disposableGroup) {
                    if (disposableGroup.disposed) {
                        return
                    }
                    group = disposableGroup.resources as DisposableSet?
                    disposableGroup.resources = null
                }
                disposableGroup.disposeAll(group)
            }
        }
    }


    class NotAttachedException : RuntimeException("Please call IPresenter.attachView(IBaseView) before requesting data to the IPresenter") {

    }
}
