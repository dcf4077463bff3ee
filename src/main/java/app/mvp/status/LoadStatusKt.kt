/*
 * Offers validate both as a plain function and as a RequestParams extension exported to Java as
 * validateData.
 */
package app.mvp.status

import app.request.RequestParams
import com.telriro.teacher.base.bean.LoadStatus

fun validate(data: RequestParams, type: LoadStatus) {
}

/** The extension form of [validate]. */
@JvmName("validateData")
fun RequestParams.validate(type: LoadStatus) = validate(this, type)
