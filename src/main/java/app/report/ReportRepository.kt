/*
 * Sends the report request body to the detail-data endpoint and returns its observable, composed
 * with SchedulerUtil.ioToMain.
 */
package app.report

import app.rx.ApiServiceHolder
import bean.RequestParams
import okhttp3.RequestBody as b0_2
import app.helpers.SchedulerUtil
import io.reactivex.Observable

class ReportRepository {
    fun requestReport(
        requestBody: b0_2
    ): Observable<RequestParams> {
        return ApiServiceHolder.service
            .getDetailData(requestBody)
            .compose(SchedulerUtil.ioToMain())
    }
}
