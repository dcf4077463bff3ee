package app.report

import app.helpers.SchedulerUtil
import app.rx.ApiServiceHolder
import io.reactivex.Observable
import okhttp3.RequestBody
import request.RequestParams

/**
 * 考试记录页面的数据：录入成绩时的班级学员列表
 */
class ExamRecordDetailModel {

    /** 班级学员列表（class/selectClassStudents），在主线程收到结果 */
    fun getStudentList(requestBody: RequestBody): Observable<RequestParams> =
        ApiServiceHolder.service.getDetailData(requestBody).compose(SchedulerUtil.ioToMain())
}
