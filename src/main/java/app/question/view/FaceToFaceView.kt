package app.question.view

import app.presenter2.BaseView
import request.RequestParams

/**
 * [app.question.LazyServiceD] 的视图。
 */
interface FaceToFaceView : BaseView {

    /** 面授课请求的结果 */
    fun showFaceToFace(data: RequestParams) {}
}
