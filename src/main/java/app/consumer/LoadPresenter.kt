/*
 * A CourseView presenter whose RequestModel is built only on first access.
 */
package app.consumer

import app.presenter2.BasePresenter
import x4.CourseView
import app.model.RequestModel

class LoadPresenter : BasePresenter<CourseView>() {
    val model by lazy { RequestModel() }
}
