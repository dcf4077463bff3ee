/*
 * Presenter for RegisterCallback views that publicly exposes a lazily created ClassModel.
 */
package app.loader

import app.base.listener.RegisterCallback
import app.presenter2.BasePresenter
import app.report.ClassModel

class ItemPresenter : BasePresenter<RegisterCallback>() {

    val model by lazy { ClassModel() }

}
