package repository

import app.helpers.SchedulerUtil
import app.rx.ApiServiceHolder
import io.reactivex.Observable
import okhttp3.RequestBody
import request.RequestParams

/**
 * Data source of [presenter.ModuleDataPresenter]: a textbook's units and their courses.
 */
class ModuleDataModel {

    /** The units of a textbook, each with its "courses", delivered on the main thread. */
    fun courseList(body: RequestBody): Observable<RequestParams> =
        ApiServiceHolder.service.selectCourses(body).compose(SchedulerUtil.ioToMain())
}
