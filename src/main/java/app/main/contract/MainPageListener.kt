/*
 * View contract that reports the paging request lifecycle (start, success, failure) and refresh or
 * load-more, each with its request parameters.
 */
package app.main.contract

import network.RequestParams
import app.presenter2.BaseView

interface MainPageListener : BaseView {
    fun onStart(paging: RequestParams)
    fun onSuccess(paging: RequestParams)
    fun onFailure(paging: RequestParams)

    fun onRefresh(paging: RequestParams)
    fun onLoadMore(paging: RequestParams)
}
