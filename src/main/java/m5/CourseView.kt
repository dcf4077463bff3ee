package m5

import app.presenter2.BaseView
import request.RequestParams

/**
 * 课程界面的视图：课程列表与课程视频列表的请求结果
 */
interface CourseView : BaseView {

    /**
     * 课程列表（orzCourse/selectCourses）的结果
     */
    fun onCourseResponse(resp: RequestParams)

    /**
     * 课程视频列表（orzCourse/selectCourseVideos）的结果
     */
    fun onVideoResponse(resp: RequestParams)
}
