package app.classmanager.callback

import app.loader.RequestPresenter
import com.telriro.teacher.ui.classManager.activity.AddAbsenceMakeUpRecordActivity2

/**
 * 补录页已载入的学期列表（即 [AddAbsenceMakeUpRecordActivity2.selectList]），未载入时为 null。
 */
val AddAbsenceMakeUpRecordActivity2.semesterList: ArrayList<Map<String, Any>>?
    get() = selectList

/**
 * 补录页的请求 presenter（即 [AddAbsenceMakeUpRecordActivity2.presenter]）。
 */
fun AddAbsenceMakeUpRecordActivity2.getPresenter(): RequestPresenter = presenter
