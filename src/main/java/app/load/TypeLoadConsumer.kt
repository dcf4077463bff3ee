/*
 * Delivers a load's outcome to a TypeLoadPresenter's PagedDataView: kind 0 submits the
 * RequestParams, any other kind shows the Throwable's mapped message. Both branches first set the
 * view's load status to type, and both skip everything when no view is attached.
 */
package app.load

import app.error.ErrorMapper
import app.function.ActionConsumer
import com.telriro.teacher.base.bean.LoadStatus
import app.presenter2.BaseView
import contract.PagedDataView
import app.data.RequestParams

class TypeLoadConsumer(
    val owner: TypeLoadPresenter,
    val type: LoadStatus,
    val kind: Int,
) : ActionConsumer {
    override fun accept(data: Any) {
        when (kind) {
            0 -> {
                val result = data as RequestParams
                val view: PagedDataView? = owner.view
                if (view != null) {
                    view.setLoadStatus(type)
                    view.submit(result)
                }
            }
            else -> {
                val throwable = data as Throwable
                val view: BaseView? = owner.view
                if (view != null) {
                    view.setLoadStatus(type)
                    // ErrorMapper.code is read after ErrorMapper.map has run on the throwable,
                    // since arguments are evaluated in order.
                    view.showMessage(ErrorMapper.map(throwable), ErrorMapper.code, type)
                }
            }
        }
    }
}
