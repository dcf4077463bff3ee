package app.mvp.status

import app.presenter2.BaseView
import app.request.RequestParams
import com.telriro.teacher.base.bean.LoadStatus

/**
 * View notified of load status changes for the given request parameters.
 */
interface LoadStatusCallback: BaseView {

    fun onStatusChanged(data: RequestParams, type: LoadStatus)

    fun onRefresh(data: RequestParams)

    fun onAdded(data: RequestParams)

    fun onDeleted(data: RequestParams)

    /** Result of an update request; screens that send none keep this empty default. */
    fun onUpdated(data: RequestParams) {}
}
