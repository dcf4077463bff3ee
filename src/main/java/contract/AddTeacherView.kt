/*
 * Declares the callbacks for the teacher list, add teacher and teacher detail screens. Every
 * member has an empty default body, so screens override only what they use, and any other call
 * does nothing.
 */
package contract

import app.presenter2.BaseView
import request.RequestParams

/**
 * 教师管理界面（教师列表、添加教师、教师详情与解绑）的回调，由 app.consumer.RequestPresenter 持有。
 * 每个界面只实现自己用到的回调，其余保持空实现。
 */
interface AddTeacherView : BaseView {

    /** 添加教师请求的结果 */
    fun onAddTeacherResult(data: RequestParams) {}

    fun onExtraResult(data: RequestParams) {}

    fun onDeleteResult(data: RequestParams) {}

    /** 机构教师列表请求的结果 */
    fun onTeacherListLoaded(result: RequestParams) {}

    fun onUnbindResult(result: RequestParams) {}

    fun onLoadFinished(data: RequestParams) {}

    /**
     * Failures arrive here as RequestParams, not as a Throwable.
     */
    fun onRequestFailed(result: RequestParams) {}

    fun onRequestSuccess(result: RequestParams) {}

    /** 解除教师与机构绑定的结果 */
    fun onRemoveTeacherResult(result: RequestParams) {}

    /** LoadResultConsumer 送来的教师数据 */
    fun showTeacher(data: RequestParams) {}

    /** ViewUpdateConsumer 送来的添加结果 */
    fun onTeacherAdded(data: RequestParams) {}
}
