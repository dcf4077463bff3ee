/*
 * Presenter for PagedDataView views that creates a ResourceApiService lazily and reports failures
 * to the view under LoadStatus.LAYOUT.
 */
package app.load

import app.presenter2.BasePresenter
import contract.PagedDataView
import app.model.ResourceApiService
import app.error.ErrorMapper
import com.telriro.teacher.base.bean.LoadStatus

class TypeLoadPresenter : BasePresenter<PagedDataView>() {
    val model by lazy { ResourceApiService() }

    /**
     * 请求失败：视图显示错误信息，并按错误码显示错误页或无网络页
     */
    fun loadError(e: Throwable) {
        // Nothing is shown when no view is attached.
        view?.showMessage(ErrorMapper.map(e), ErrorMapper.code, LoadStatus.LAYOUT)
    }
}
