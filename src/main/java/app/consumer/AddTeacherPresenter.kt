package app.consumer

import app.presenter2.BasePresenter
import contract.AddTeacherView

/**
 * 添加教师的 presenter：结果经 ViewUpdateConsumer 交给 [AddTeacherView.onTeacherAdded]。
 */
class AddTeacherPresenter : BasePresenter<AddTeacherView>()
