package app.mvp.status

import app.request.RequestParams
import com.telriro.teacher.base.bean.LoadStatus

fun validate(data: RequestParams, type: LoadStatus) {
}
