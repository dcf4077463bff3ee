/*
 * Holds the attached view between attachView and detachView, and collects request disposables so
 * that detaching cancels them. Its RetrofitDataManager is created on the first read.
 */
package app.holder2

import app.presenter2.BaseView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import n5.RetrofitDataManager

/**
 * 课程界面的 presenter：从 attachView 到 detachView 持有视图 [V]，收集请求的 disposable，
 * 并在第一次使用时创建数据来源 [instance]。
 */
open class BasePresent<V : BaseView?, M : RetrofitDataManager> {

    var view: V? = null

    val disposables: CompositeDisposable = CompositeDisposable()

    /** 数据来源，第一次读取 value 时创建 */
    val instance: Lazy<RetrofitDataManager> = lazy { RetrofitDataManager() }

    fun attachView(view: V) {
        this.view = view
    }

    /**
     * 先清除视图，再释放收集的 disposable
     */
    fun detachView() {
        view = null
        // clear, unlike dispose, leaves the container usable, so the presenter can be attached
        // again and add new subscriptions.
        if (!disposables.isDisposed) {
            disposables.clear()
        }
    }

    /**
     * 未 attachView 或已 detachView 时抛出 NotAttachedException
     */
    fun checkViewAttached() {
        if (view == null) {
            throw NotAttachedException()
        }
    }

    fun addSubscription(disposable: Disposable) {
        disposables.add(disposable)
    }

    class NotAttachedException : RuntimeException("Please call attachView(view) before requesting data")
}
