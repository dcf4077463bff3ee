/*
 * Presenter for OrderCallback views; its CourseRepository is built only when first read.
 */
package app.loader

import app.base.listener.OrderCallback
import app.presenter2.BasePresenter
import app.report.CourseRepository

class CoursePresenter : BasePresenter<OrderCallback>() {
    val repository: CourseRepository by lazy { CourseRepository() }
}
