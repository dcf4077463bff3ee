package app.report

import app.rx.ApiServiceHolder
import request.RequestParams
import fb.b0_2
import app.helpers.SchedulerUtil

class ReportRepository {
    fun requestReport(
        requestBody: b0_2
    ): x8.e_2<RequestParams> {
        // Each call sends the given body through the shared service with SchedulerTransformer
        // applied.
        return ApiServiceHolder.service
            .getReportData(requestBody)
            .b(SchedulerUtil.ioToMain())
    }
}
