/*
 * Holds one student's name, number and sex code, which defaults to 0.
 */
package com.telriro.teacher.mvp.classManager.model.bean

data class StudentInfo(
    var studentName: String?,
    var studentNo: String?,
    var studentSex: Int = 0
)
