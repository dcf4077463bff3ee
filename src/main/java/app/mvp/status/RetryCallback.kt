/*
 * View contract that receives request parameters for retry, load-more, loaded and failed outcomes.
 */
package app.mvp.status

import app.presenter2.BaseView
import app.request.RequestParams

interface RetryCallback: BaseView {

    fun onRetry(data: RequestParams)

    fun onLoadMore(data: RequestParams)

    fun onLoaded(data: RequestParams)

    fun onFailed(data: RequestParams)
}
