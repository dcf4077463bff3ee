/*
 * Delivers a load's outcome to the presenter's view: kind 0 treats data as RequestParams, any
 * other kind as a Throwable. Both branches set the view's load status to loadType first. Both do
 * nothing while no view is attached.
 */
package app.load

import app.error.ErrorMapper
import app.function.ActionConsumer
import com.telriro.teacher.base.bean.LoadStatus
import app.presenter2.BaseView
import app.view.DataView as LoadDataView
import app.data.RequestParams

class LoadResultConsumer(
    val owner: LoadPresenter,
    val loadType: LoadStatus,
    val kind: Int,
) : ActionConsumer {

    override fun accept(data: Any) {
        when (kind) {
            0 -> {
                val result = data as RequestParams
                val v: LoadDataView? = owner.view
                if (v != null) {
                    v.setLoadStatus(loadType)
                    v.showData(result)
                }
            }
            else -> {
                val throwable = data as Throwable
                val v: BaseView? = owner.view
                if (v != null) {
                    v.setLoadStatus(loadType)
                    // Arguments run left to right, so ErrorMapper.code is read after
                    // ErrorMapper.map has handled the throwable.
                    v.showMessage(ErrorMapper.map(throwable), ErrorMapper.code, loadType)
                }
            }
        }
    }
}
